/*
 * Immutable record of one trip: an id, date text, two coordinate pairs kept as strings, mabda,
 * maghsad and price text. Values are set only in the constructor and read through getters, with no
 * parsing or checks.
 */
package com.app.aza.Model;

public class desc {
    private int id;
    private String date, lat1, lon1, lat2, lon2, mabda, maghsad, price;

    /**
     * Argument order matters: lat1 and lon1 come before lat2 and lon2. Everything is stored as
     * given, nulls included.
     */
    public desc(int id, String date, String lat1, String lon1, String lat2, String lon2, String mabda, String maghsad, String price) {
        this.id = id;
        this.date = date;
        this.lat1 = lat1;
        this.lon1 = lon1;
        this.lat2 = lat2;
        this.lon2 = lon2;
        this.mabda = mabda;
        this.maghsad = maghsad;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLat1() {
        return lat1;
    }

    public String getLon1() {
        return lon1;
    }

    public String getLat2() {
        return lat2;
    }

    public String getLon2() {
        return lon2;
    }

    public String getMabda() {
        return mabda;
    }

    public String getMaghsad() {
        return maghsad;
    }

    public String getPrice() {
        return price;
    }
}

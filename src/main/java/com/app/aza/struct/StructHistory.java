/*
 * Public-field record of id, lat, lon and address, each stored as an unparsed String.
 */
package com.app.aza.struct;

public class StructHistory {
    public String id;
    public String lat;
    public String lon;
    public String address;
}

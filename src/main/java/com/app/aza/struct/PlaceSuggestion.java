/*
 * Carries one place result for the floating search view. getBody gives the text listed as the
 * suggestion, and the latitude and longitude getters give the point it names.
 */
package com.app.aza.struct;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class PlaceSuggestion implements SearchSuggestion {
    private String body;
    private String placeId;
    private double latitude;
    private double longitude;

    public PlaceSuggestion(String body, String placeId, double latitude, double longitude) {
        this.body = body;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getBody() {
        return body;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

// Stand-in for the Google-Directions-Android routing library (not served by Maven Central): types only, nothing starts routing in this version.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}

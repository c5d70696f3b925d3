/*
 * Reads the device's last known position once, in the constructor, trying GPS first and the
 * network provider second. Nothing updates it afterwards, so a fresh reading needs a new instance.
 * canGetLocation only reports whether either provider is enabled.
 */
package com.app.aza;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // Without location permission the position stays unknown, and both getters report 0.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // 0 stands for "unknown", so a caller can't tell it from a real 0 coordinate.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}

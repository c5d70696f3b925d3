/*
 * Maps an animation fraction to a point between two map positions; MarkerAnimation calls it once
 * per frame with fractions from 0 to 1.
 */
package com.app.aza;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    // Moves along the great circle from one point to the other.
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude), fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude), toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat), cosToLat = Math.cos(toLat);
            // Haversine central angle, in radians, between the two points.
            double angle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((fromLat - toLat) / 2), 2)
                    + cosFromLat * cosToLat * Math.pow(Math.sin((fromLng - toLng) / 2), 2)));
            double sinAngle = Math.sin(angle);
            // For identical or nearly identical points, and for antipodal points, sinAngle is near
            // 0 and the division below would blow up. In those cases it falls back to straight
            // linear interpolation in degrees.
            if (sinAngle < 1E-6)
                return new LatLng(from.latitude + fraction * (to.latitude - from.latitude), from.longitude + fraction * (to.longitude - from.longitude));
            // Spherical-linear weights: fraction 0 gives a=1 and b=0, which returns from; fraction
            // 1 returns to.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            // Blends the unit-sphere Cartesian forms of both points, then converts back. Latitude
            // comes from atan2(z, horizontal length) and longitude from atan2(y, x), which keeps
            // longitude within -180..180.
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
        }
    }
}

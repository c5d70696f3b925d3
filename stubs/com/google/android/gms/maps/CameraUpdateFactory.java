// Stand-in for Google Maps of Google Play services (a renderer and a host app, not served here): the map is kept in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition from) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    // Centres the bounds and zooms so that their larger span fills about one 256 px tile width.
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition from) {
                // Padding and view size play no part here; the real update fits the bounds inside
                // the view less its padding.
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                float zoom = span <= 0 ? from.zoom : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}

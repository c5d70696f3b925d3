// Stand-in for Google Maps of Google Play services (a renderer and a host app, not served here): the map is kept in memory.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}

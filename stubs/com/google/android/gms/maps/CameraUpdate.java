// Stand-in for Google Maps of Google Play services (a renderer and a host app, not served here): the map is kept in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition from);
}

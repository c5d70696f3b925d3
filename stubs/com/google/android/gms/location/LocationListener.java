// Stand-in for Google Play services (not served by Maven Central; needs the Play services host app).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

// Stand-in for Google Play services (not served by Maven Central; needs the Play services host app).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

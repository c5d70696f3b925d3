// Stand-in for Google Play services (not served by Maven Central; needs the Play services host app).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

// A result known at once, handed to the callback on the main thread.
public class PendingResult<R extends Result> {
    private final R result;

    /**
     * The library's PendingResult is abstract, with no public constructor taking a ready result.
     */
    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

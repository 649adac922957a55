// Stand-in for the Play services internal ads logger: only b, logging an error with its cause.
package com.google.android.gms.internal;

import android.util.Log;

public final class nj {
    private nj() {
    }

    public static void b(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}

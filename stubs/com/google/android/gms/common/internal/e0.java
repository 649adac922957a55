// Stand-in for the Play services argument checks: only b, which rejects a false condition.
package com.google.android.gms.common.internal;

public final class e0 {
    private e0() {
    }

    /** Throws IllegalArgumentException unless condition holds. */
    public static void b(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}

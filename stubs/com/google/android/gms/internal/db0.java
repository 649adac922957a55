// Stand-in for the Play services internal script value converter: only d, a value as its string form.
package com.google.android.gms.internal;

public final class db0 {
    private db0() {
    }

    /** The string form of a script value: the string itself, "undefined", or the value's own text. */
    public static String d(g4<?> value) {
        if (value == m4.h) {
            return "undefined";
        }
        return String.valueOf(value.b());
    }
}

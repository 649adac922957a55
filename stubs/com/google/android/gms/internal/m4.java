// Stand-in for the Play services internal "undefined" script value: only the single shared instance h.
package com.google.android.gms.internal;

public final class m4 extends g4<Void> {
    public static final m4 h = new m4();

    private m4() {
        super(null);
    }

    @Override
    public String toString() {
        return "undefined";
    }
}

// Stand-in for the Play services internal script string value: only the constructor l1 calls.
package com.google.android.gms.internal;

public final class t4 extends g4<String> {
    public t4(String value) {
        super(value);
    }

    @Override
    public String toString() {
        return b();
    }
}

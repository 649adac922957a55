// Stand-in for the Play services internal script value (what functions take and return): only a holder of its value.
package com.google.android.gms.internal;

public abstract class g4<T> {
    private final T value;

    protected g4(T value) {
        this.value = value;
    }

    public T b() {
        return value;
    }
}

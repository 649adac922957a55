// Stand-in for the Play services internal base of script functions (l1 extends it): only the member l1 overrides.
package com.google.android.gms.internal;

public abstract class eb0 {
    /** Runs the function on its already-evaluated arguments and gives back its value. */
    protected abstract g4<?> b(n90 state, g4<?>[] args);
}

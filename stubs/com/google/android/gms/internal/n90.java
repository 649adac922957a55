// Stand-in for the Play services internal script runtime state handed to every function: l1 only passes it through.
package com.google.android.gms.internal;

public final class n90 {
}

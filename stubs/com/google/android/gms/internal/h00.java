// Stand-in for the Play services internal Parcelable of a measurement event: only its name and what o00 needs to parcel it.
package com.google.android.gms.internal;

public final class h00 extends TextParcelable {
    public h00(String name) {
        super(name);
    }
}

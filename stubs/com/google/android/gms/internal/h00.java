// Stand-in for the Play services internal Parcelable of a measurement event: only its name and what o00 needs to parcel it.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class h00 implements Parcelable {
    public final String name;

    public h00(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}

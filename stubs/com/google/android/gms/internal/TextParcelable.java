// Part of the Play services stand-ins: the one-string parcelling that pz, h00, sz and u40 share.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

abstract class TextParcelable implements Parcelable {
    public final String name;

    TextParcelable(String name) {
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

// Stand-in for the Play services internal Parcelable of a user property: only its name, parcelling, and the CREATOR o00 reads replies with.
package com.google.android.gms.internal;

import android.os.Parcel;

public final class u40 extends TextParcelable {
    public u40(String name) {
        super(name);
    }

    public static final Creator<u40> CREATOR = new Creator<u40>() {
        @Override
        public u40 createFromParcel(Parcel in) {
            return new u40(in.readString());
        }

        @Override
        public u40[] newArray(int size) {
            return new u40[size];
        }
    };
}

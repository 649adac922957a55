// Stand-in for the Play services internal Parcelable of a conditional user property: only its name, parcelling, and the CREATOR o00 reads replies with.
package com.google.android.gms.internal;

import android.os.Parcel;

public final class sz extends TextParcelable {
    public sz(String name) {
        super(name);
    }

    public static final Creator<sz> CREATOR = new Creator<sz>() {
        @Override
        public sz createFromParcel(Parcel in) {
            return new sz(in.readString());
        }

        @Override
        public sz[] newArray(int size) {
            return new sz[size];
        }
    };
}

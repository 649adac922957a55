// Stand-in for the Play services internal Parcelable of a conditional user property: only its name, parcelling, and the CREATOR o00 reads replies with.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class sz implements Parcelable {
    public final String name;

    public sz(String name) {
        this.name = name;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}

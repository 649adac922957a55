// Stand-in for the Play services internal Parcelable of a user property: only its name, parcelling, and the CREATOR o00 reads replies with.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class u40 implements Parcelable {
    public final String name;

    public u40(String name) {
        this.name = name;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}

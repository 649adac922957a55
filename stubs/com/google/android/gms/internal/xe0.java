// Stand-in for the Play services internal Parcel helper: only the two writes o00 calls.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class xe0 {
    private xe0() {
    }

    /** A boolean as an int, 1 or 0. */
    public static void a(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /** A typed object: 0 for null, else 1 followed by the object's own fields. */
    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}

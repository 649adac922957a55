// Stand-in for the Play services internal Parcelable of app metadata sent with measurement calls: only its appId and what o00 needs to parcel it.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class pz implements Parcelable {
    public final String appId;

    public pz(String appId) {
        this.appId = appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appId);
    }
}

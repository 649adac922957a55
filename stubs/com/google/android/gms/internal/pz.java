// Stand-in for the Play services internal Parcelable of app metadata sent with measurement calls: only its appId and what o00 needs to parcel it.
package com.google.android.gms.internal;

public final class pz extends TextParcelable {
    public pz(String appId) {
        super(appId);
    }
}

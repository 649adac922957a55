/*
 * Client-side proxy for the IMeasurementService binder interface. Each method packs its arguments
 * into a parcel from this.l() and sends it under a fixed transaction code. The constructor gives
 * ve0 the remote IBinder together with the interface descriptor. Methods that return data go
 * through this.a and read the reply parcel, while the void methods go through this.b and read
 * nothing back. For each code, arguments must be written in the same order the remote side reads
 * them.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class o00 extends ve0 implements m00 {
    o00(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    public final String a(pz metadata) {
        Parcel data = this.l();
        xe0.a(data, metadata);
        // Code 11: the reply's single string is read before the parcel is recycled, because a
        // recycled parcel must not be read again.
        Parcel reply = this.a(11, data);
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    public final List<u40> a(pz metadata, boolean flag) {
        Parcel data = this.l();
        xe0.a(data, metadata);
        xe0.a(data, flag);
        Parcel reply = this.a(7, data);
        // createTypedArrayList rebuilds each element through u40.CREATOR, and the list is fully
        // built before recycle.
        List<u40> result = reply.createTypedArrayList(u40.CREATOR);
        reply.recycle();
        return result;
    }

    public final List<sz> a(String first, String second, pz metadata) {
        Parcel data = this.l();
        // Codes 16 and 17 both return sz lists; they differ only in whether the third argument is
        // a pz or a plain string.
        data.writeString(first);
        data.writeString(second);
        xe0.a(data, metadata);
        Parcel reply = this.a(16, data);
        List<sz> result = reply.createTypedArrayList(sz.CREATOR);
        reply.recycle();
        return result;
    }

    public final List<sz> a(String first, String second, String third) {
        Parcel data = this.l();
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        Parcel reply = this.a(17, data);
        List<sz> result = reply.createTypedArrayList(sz.CREATOR);
        reply.recycle();
        return result;
    }

    public final List<u40> a(String first, String second, String third, boolean flag) {
        Parcel data = this.l();
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        // Codes 15 and 14 write their two strings before the boolean, but code 14 puts a pz after
        // the flag where code 15 has a third string before it.
        xe0.a(data, flag);
        Parcel reply = this.a(15, data);
        List<u40> result = reply.createTypedArrayList(u40.CREATOR);
        reply.recycle();
        return result;
    }

    public final List<u40> a(String first, String second, boolean flag, pz metadata) {
        Parcel data = this.l();
        data.writeString(first);
        data.writeString(second);
        xe0.a(data, flag);
        xe0.a(data, metadata);
        Parcel reply = this.a(14, data);
        List<u40> result = reply.createTypedArrayList(u40.CREATOR);
        reply.recycle();
        return result;
    }

    public final void a(long value, String first, String second, String third) {
        Parcel data = this.l();
        // Under code 10 the long goes first, then the three strings in order.
        data.writeLong(value);
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        this.b(10, data);
    }

    public final void a(h00 payload, pz metadata) {
        Parcel data = this.l();
        xe0.a(data, payload);
        xe0.a(data, metadata);
        // Payload before metadata: swapping the two xe0.a calls would shift what the service reads
        // for code 1.
        this.b(1, data);
    }

    public final void a(h00 payload, String first, String second) {
        Parcel data = this.l();
        xe0.a(data, payload);
        data.writeString(first);
        data.writeString(second);
        this.b(5, data);
    }

    public final void a(sz record) {
        Parcel data = this.l();
        xe0.a(data, record);
        this.b(13, data);
    }

    public final void a(sz record, pz metadata) {
        Parcel data = this.l();
        xe0.a(data, record);
        xe0.a(data, metadata);
        this.b(12, data);
    }

    public final void a(u40 property, pz metadata) {
        Parcel data = this.l();
        xe0.a(data, property);
        xe0.a(data, metadata);
        this.b(2, data);
    }

    public final void b(pz metadata) {
        Parcel data = this.l();
        xe0.a(data, metadata);
        this.b(4, data);
    }

    public final void c(pz metadata) {
        Parcel data = this.l();
        xe0.a(data, metadata);
        this.b(6, data);
    }
}

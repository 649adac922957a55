/*
 * Runs the proxy against an in-process Binder whose onTransact records the transaction code and
 * checks the interface token. It then lets the current io lambda read the arguments and write the
 * reply, and records how many request bytes were left unread. check compares the code, the values
 * read and the leftover byte count, then clears got so one test can make several calls.
 */
package com.google.android.gms.internal;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import java.util.*;
import java.util.function.BiConsumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class O00Test {
    private final List<Object> got = new ArrayList<>();
    private BiConsumer<Parcel, Parcel> io;
    /**
     * left starts at -1, so check fails when no transaction reached onTransact.
     */
    private int code, left = -1;
    private final o00 proxy = new o00(new Binder() {
        @Override protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
            code = c;
            data.enforceInterface("com.google.android.gms.measurement.internal.IMeasurementService");
            // This header is written before io's reply value, in the order Parcel.readException
            // expects on the reading side.
            reply.writeNoException();
            io.accept(data, reply);
            left = data.dataAvail();
            return true;
        }
    });

    private void check(int c, Object... args) {
        assertEquals(c, code);
        assertEquals(asList(args), got);
        assertEquals(0, left);
        got.clear();
    }

    @Test public void callWithStringReply() {
        io = (d, r) -> { got.add(d.readInt()); got.add(d.readString()); r.writeString("iid"); };
        assertEquals("iid", proxy.a(new pz("app")));
        // An int 1 arrives ahead of the object argument's string; in the later tests, booleans
        // arrive as ints 1 and 0.
        check(11, 1, "app");
    }

    @Test public void callsWithListReplies() {
        io = (d, r) -> { got.addAll(asList(d.readString(), d.readString(), d.readInt(), d.readInt(), d.readString()));
            r.writeTypedList(asList(new u40("p"))); };
        assertEquals("p", proxy.a("x", "y", true, new pz("app")).get(0).name);
        check(14, "x", "y", 1, 1, "app");
        io = (d, r) -> { got.addAll(asList(d.readString(), d.readString(), d.readString(), d.readInt())); r.writeTypedList(null); };
        assertNull(proxy.a("x", "y", "z", false));
        check(15, "x", "y", "z", 0);
    }

    @Test public void callsWithoutReply() {
        io = (d, r) -> got.addAll(asList(d.readLong(), d.readString(), d.readString(), d.readString()));
        proxy.a(9L, "a", "b", "c");
        check(10, 9L, "a", "b", "c");
        io = (d, r) -> got.addAll(asList(d.readInt(), d.readString(), d.readInt(), d.readString()));
        proxy.a(new sz("rec"), new pz("app"));
        check(12, 1, "rec", 1, "app");
    }
}

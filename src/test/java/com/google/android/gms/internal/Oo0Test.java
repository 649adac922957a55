/*
 * Builds the handler from jo0 holding "owner-7" and a callback that records each sent name and
 * data. It checks that map entries are sent with "owner-7" replacing any given id, and that a map
 * that cannot be turned into data is logged instead of sent.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.*;

import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Oo0Test {
    private final List<Object> sent = new ArrayList<>();
    private final oo0 handler = new oo0(new jo0("owner-7"), (name, data) -> { sent.add(name); sent.add(data); });

    @Test public void dispatchesEntriesWithOwnersId() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("id", "given");
        handler.a(new mk(), map);
        assertEquals("sendMessageToNativeJs", sent.get(0));
        JSONObject data = (JSONObject) sent.get(1);
        // Two entries: the given id is overwritten, not added beside "owner-7".
        assertEquals(2, data.length());
        assertEquals("1", data.getString("a"));
        assertEquals("owner-7", data.getString("id"));
    }

    @Test public void badEntryIsLoggedNotDispatched() {
        handler.a(new mk(), Collections.singletonMap(null, "x"));
        assertTrue(sent.isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }
}

/*
 * Forwards a string map to a JavaScript dispatcher as a sendMessageToNativeJs event. Entries are
 * copied into a JSONObject, the owner's b value is added under id, and JSON errors are logged
 * instead of thrown.
 */
package com.google.android.gms.internal;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class oo0 implements gr0 {
    private com.google.android.gms.ads.internal.js.j a;
    private jo0 b;

    oo0(jo0 owner, com.google.android.gms.ads.internal.js.j dispatcher) {
        this.b = owner;
        this.a = dispatcher;
    }

    public final void a(mk source, Map<String, String> map) {
        JSONObject message = new JSONObject();
        try {
            Iterator<String> keys = map.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                message.put(key, map.get(key));
            }

            // This is put after the loop, so it overwrites any id key that came from the map.
            message.put("id", this.b.b);
            this.a.b("sendMessageToNativeJs", message);
        }
        catch(JSONException e) {
            nj.b("Unable to dispatch sendMessageToNativeJs event", e);
        }
    }
}

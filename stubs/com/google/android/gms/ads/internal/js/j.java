// Stand-in for the Play services internal JavaScript engine events go to: only b, dispatching a named event with its data.
package com.google.android.gms.ads.internal.js;

import org.json.JSONObject;

public interface j {
    /** Dispatches the event called name, with data as its JSON payload. */
    void b(String name, JSONObject data);
}

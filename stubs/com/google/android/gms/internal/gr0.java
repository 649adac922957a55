// Stand-in for the Play services internal ad-view message handler interface that oo0 implements: only its one method.
package com.google.android.gms.internal;

import java.util.Map;

public interface gr0 {
    /** Handles a message from source carrying map's name/value pairs. */
    void a(mk source, Map<String, String> map);
}

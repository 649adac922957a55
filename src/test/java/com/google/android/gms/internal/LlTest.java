/*
 * Clicks the listener wrapping a JavaScript result with each standard dialog button id and one
 * extra id, and expects every click to confirm the result exactly once.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.webkit.JsResult;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LlTest {
    @Test public void everyButtonConfirms() {
        // The loop ends with 3, which matches none of the DialogInterface button constants.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL, 3}) {
            List<JsResult> done = new ArrayList<>();
            JsResult result = new JsResult(done::add);
            new ll(result).onClick(null, button);
            assertEquals(1, done.size());
            assertTrue(result.getResult());
        }
    }
}

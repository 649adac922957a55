/*
 * Static helpers for Android views: toasts of long or short duration, and a switch that makes a
 * TextView stop or resume taking focus, clicks and a cursor.
 */
package app.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class ViewUtils {

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passing false sets the five flags back to true but skips the enabled toggle, so the enabled
     * state is left as it was.
     */
    public static void setViewReadOnly(TextView view, boolean readOnly) {
        view.setFocusable(!readOnly);
        view.setFocusableInTouchMode(!readOnly);
        view.setClickable(!readOnly);
        view.setLongClickable(!readOnly);
        view.setCursorVisible(!readOnly);

        // toggle enabled state off and back to its previous value
        if (readOnly) {
            boolean initialViewState = view.isEnabled();
            view.setEnabled(false);
            view.setEnabled(initialViewState);
        }
    }

}

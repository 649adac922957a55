/*
 * Shows short messages to the user in a dialog with a single close button.
 */
package app.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralteto.barcodeapppro.R;

public class Messages {

    /**
     * Shows the text in an AlertDialog that the close button dismisses.
     */
    public static void showMessage(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btnCloseDialog, null);
        builder.create().show();
    }
}

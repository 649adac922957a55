/*
 * Finds the launcher activity through the package manager and starts it with Robolectric's full
 * lifecycle setup. It checks that each of the eleven dashboard cells has a label and an icon, and
 * that a dialog is showing once launch is done.
 */
package com.ralteto.barcodeapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as its host does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsDashboardAndPrivacyTip() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The activity is resolved from the merged manifest, so the test follows whichever
        // activity is declared as launcher rather than naming one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        GridView grid = activity.findViewById(R.id.dashboard_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(11, grid.getAdapter().getCount());
        for (int pos = 0; pos < 11; pos++) {
            // A null convertView makes the adapter build a fresh cell for each position.
            android.view.View cell = grid.getAdapter().getView(pos, null, grid);
            TextView label = cell.findViewById(R.id.dashboard_icon_text);
            ImageView icon = cell.findViewById(R.id.dashboard_icon_img);
            assertTrue(label.getText().length() > 0);
            assertTrue(icon.getDrawable() != null);
            System.out.println("dashboard cell " + pos + ": " + label.getText());
        }
        // getLatestDialog returns the last dialog shown during setup; the cast fails if that
        // dialog is not an AlertDialog.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
    }
}

/*
 * Drives the settings screen through its preference list, then checks that the record form, the
 * scan screen's found dialog and the stored preferences follow what was set. Each test starts from
 * a home dashboard with camera permission granted, a playable beep and one stored item whose code
 * the scan later finds. Screens are opened by clicking dashboard cells and built from the intent
 * that each click started. Every controller is kept, so teardown can pause, stop and destroy it.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ResultStore;
import app.model.StockItem;

import com.google.zxing.BarcodeFormat;
import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import testsupport.BarcodeFrames;

/** Settings made on the settings screen reach the screens that read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Stored in setup and encoded in the scanned frame, so every scan matches a stored record.
     */
    private static final String CODE = "4006381333931";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private HomePageActivity home;
    private SettingsActivity settings;

    @Before
    public void start() {
        // the device's part: camera access and a playable beep
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every media source reports a 200 ms length and no preparation delay, so the beep can be
        // prepared and played under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The dashboard puts up a dialog as it starts; it is closed before any other screen opens.
        ShadowDialog.getLatestDialog().dismiss();
        settings = open(9, SettingsActivity.class);
        ResultStore store = new ResultStore(home);
        store.open();
        StockItem item = new StockItem();
        item.setCode(CODE);
        store.insert(item);
    }

    /** The screens leave the app-wide event bus, as they do when closed. */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(int cell, Class<T> screen) {
        // Intents left from earlier clicks are dropped, so started picks up the one this click
        // starts.
        shadowOf(home).clearNextStartedActivities();
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, cell, cell);
        return started(screen);
    }

    private <T extends Activity> T started(Class<T> screen) {
        // setup takes the screen through create, start and resume; the form that a list screen
        // starts is fetched the same way, through home's shadow.
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Taps the settings row of the key; a text row's dialog gets the value and OK. */
    private void tap(String key, String value) {
        ListView list = settings.getListView();
        // Every row whose key matches is clicked: a switch row flips, and a text row opens its
        // dialog.
        for (int pos = 0; pos < list.getCount(); pos++) {
            if (key.equals(((Preference) list.getItemAtPosition(pos)).getKey())) {
                list.performItemClick(null, pos, pos);
            }
        }
        // A null value marks a row with no dialog, such as the two switches.
        if (value != null) {
            EditTextPreference text = (EditTextPreference) settings.findPreference(key);
            text.getEditText().setText(value);
            ((AlertDialog) text.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ScanActivity scanStoredCode() throws Exception {
        ScanActivity scan = open(0, ScanActivity.class);
        SurfaceView preview = scan.findViewById(R.id.cameraPreview2);
        // The screen's surface callbacks are fired by hand, since no real surface comes up in the
        // test.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // BarcodeFrames gets the screen, the name of its camera source field and an EAN-13 frame
        // of the stored code.
        BarcodeFrames.deliver(scan, "cameraSource", BarcodeFrames.frame(BarcodeFormat.EAN_13, CODE));
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void customLabelsShowOnRecordFormAndFoundDialog() throws Exception {
        // Only the code and item labels get custom text; the other three custom keys are just
        // checked to exist.
        tap("customCode", "SKU");
        tap("customItem", "Product");
        for (String key : new String[] {"customPrice", "customBuyingPrice", "customNote"}) {
            assertNotNull(settings.findPreference(key));
        }

        // Dashboard cell 4 opens the record list, whose new-record button starts the form.
        open(4, BarcodeListActivity.class).findViewById(R.id.buttonYeniKayit).performClick();
        BarcodeDetailActivity form = started(BarcodeDetailActivity.class);
        // A set label shows with a colon after it; the item label lands on the view with the note
        // id.
        assertEquals("SKU:", text(form.findViewById(R.id.labelCode)));
        assertEquals("Product:", text(form.findViewById(R.id.labelNote)));
        // a label never set keeps its built-in name
        assertEquals(form.getString(R.string.price) + ":", text(form.findViewById(R.id.labelPrice)));

        // "show result on found" is on until it is turned off
        scanStoredCode();
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SKU:", text(found.findViewById(R.id.textView3)));
        assertEquals("Product:", text(found.findViewById(R.id.tvItemTitleOnFound)));
    }

    @Test
    public void switchesTurnedOffStopFoundDialogAndBeep() throws Exception {
        // Both switches start on, so one tap each turns them off.
        tap("showResultOnFound", null);
        tap("playBeepOnScan", null);
        // Reading with a default of true means a key never written would fail the checks below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // the keys the scan, scan-for-result and checkout screens read
        assertFalse(prefs.getBoolean("showResultOnFound", true));
        assertFalse(prefs.getBoolean("playBeepOnScan", true));

        // The latest dialog before the scan; if scanning opened a new one, this would no longer be
        // the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        ScanActivity scan = scanStoredCode();
        // the code was found (the save button turned to update), yet no dialog came up
        assertEquals(scan.getString(R.string.guncelleResult), text(scan.findViewById(R.id.buttonSaveResult)));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}

/*
 * Exercises the scan screens: ScanActivity (cell 0 and cell 3), and ScanForResultActivity reached
 * from the stock list of cell 2. Each synthetic barcode frame from testsupport.BarcodeFrames is
 * handed to a screen through the field named cameraSource. open grants the camera, registers the
 * beep sound with the media player shadow and captures every new player's shadow into beep.
 * surface fires the preview callbacks and moves the clock a second ahead so detections count.
 * Tests check shown text, dialogs, stored records and movements, the beep state and whether
 * cameraSource holds a camera, and close tears down every started screen.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.db.ResultStore;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;

import com.google.zxing.BarcodeFormat;
import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.BarcodeFrames;

/**
 * The scan screens, started from the dashboard. Robolectric redirects System.currentTimeMillis to
 * its clock only in instrumented classes, so the screens' package is instrumented: their
 * one-second window then runs on ShadowSystemClock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralteto.barcodeapp.view")
public class ScanActivityTest {
    /**
     * The application is used for permissions, default preferences and the tests' own ResultStore.
     */
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Every controller start built, in start order; close and
     * camerasStartOnTheResumeAfterALateGrant walk it in that order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Reassigned by the create listener each time a MediaPlayer is built, so it follows the latest
     * player. Tests expect STARTED after a beep and PREPARED when beeping is turned off.
     */
    private ShadowMediaPlayer beep;

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Opens a dashboard cell's screen with the camera granted and the beep's media known. */
    private <T extends Activity> T open(Class<T> type, int cell) {
        // Granted before the screen starts, so the camera path sees the permission on its first
        // try.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // MediaInfo(300, 0) registers the beep resource with a 300 ms duration and no preparation
        // delay, so the shadow player can accept that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = shadow);
        HomePageActivity home = start(HomePageActivity.class, null);
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, cell, cell);
        T screen = start(type, shadowOf(home).getNextStartedActivity());
        // Only ScanActivity gets its preview surface raised here; other screens, such as the stock
        // list, come back as started.
        return type == ScanActivity.class ? surface(screen, R.id.cameraPreview2) : screen;
    }

    /** The preview surface comes up (the screen's callback starts the camera), a second later. */
    private static <T extends Activity> T surface(T screen, int preview) {
        // Calls surfaceCreated on every callback the screen registered during setup, as a real
        // surface would.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The clock moves on a full second, so the first frame lands outside the ignore window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * Cell 2 opens the stock list, whose read button fires the intent that starts
     * ScanForResultActivity.
     */
    private ScanForResultActivity scanForResult() {
        StokListActivity list = open(StokListActivity.class, 2);
        list.findViewById(R.id.stokButtonReadCode).performClick();
        return surface(start(ScanForResultActivity.class, shadowOf(list).getNextStartedActivity()),
                R.id.scanForResultPreview);
    }

    private static void scan(Activity screen, BarcodeFormat format, String text) throws Exception {
        // Idling afterwards lets the work the detection posts to the main looper update views and
        // dialogs before the test reads them.
        BarcodeFrames.deliver(screen, "cameraSource", BarcodeFrames.frame(format, text));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object holder, int id) {
        // The same lookup serves an activity or an alert dialog, whichever holder is passed.
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((AlertDialog) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void fill(AlertDialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    private static void press(AlertDialog dialog, int button) {
        // Idles after the click so the dialog's handler and anything it posts have run.
        dialog.getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // Always the newest alert dialog; tests compare identities to tell whether a press opened
        // a new one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ResultStore store(String code, int stock) {
        ResultStore store = new ResultStore(app);
        store.open();
        // A null code gives an open, empty store. Otherwise one "Tea"/"green" record priced 250
        // hundredths is inserted, with stock and total in both set to stock and no movement.
        if (code != null) {
            StockItem item = new StockItem();
            item.setCode(code);
            item.setName("Tea");
            item.setNote2("green");
            item.setPrice(250);
            item.setStock(stock);
            item.setTotalIn(stock);
            store.insert(item);
        }
        return store;
    }

    /**
     * An EAN-13 detection shows its text, starts the beep, reveals open and save, and leaves
     * cameraSource empty. ScanButton2 hides save again and puts a camera back.
     */
    @Test
    public void scanShowsTextBeepsOnceAndScanRestarts() throws Exception {
        ScanActivity scan = open(ScanActivity.class, 0);
        scan(scan, BarcodeFormat.EAN_13, "5901234123457");
        assertEquals("5901234123457", text(scan, R.id.scanText2));
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.buttonOpen).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.buttonSaveResult).getVisibility());
        assertNull(BarcodeFrames.camera(scan, "cameraSource"));
        scan.findViewById(R.id.ScanButton2).performClick();
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.buttonSaveResult).getVisibility());
        assertNotNull(BarcodeFrames.camera(scan, "cameraSource"));
    }

    @Test
    public void saveNewCodeStoresRecordAndOpeningStock() throws Exception {
        ResultStore store = store(null, 0);
        ScanActivity scan = open(ScanActivity.class, 0);
        scan(scan, BarcodeFormat.EAN_13, "4006381333931");
        // An unknown code labels the button "Save"; pressing it opens an entry dialog with the
        // scanned code filled in.
        assertEquals("Save", text(scan, R.id.buttonSaveResult));
        scan.findViewById(R.id.buttonSaveResult).performClick();
        AlertDialog dialog = dialog();
        assertEquals("4006381333931", text(dialog, R.id.editResult));
        fill(dialog, R.id.editResultNote, "Pencil");
        fill(dialog, R.id.editResultNote2, "HB");
        // "12.50" and "8" become 1250 and 800. A stock of 5 sets stock and total in to 5 and
        // writes one GIRIS movement of 5 noted ilkStokgiris.
        fill(dialog, R.id.editResultPrice, "12.50");
        fill(dialog, R.id.editResultBuyingPrice, "8");
        fill(dialog, R.id.editCurrentStock, "5");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        StockItem item = store.findByCode("4006381333931");
        assertEquals("Pencil", item.getName());
        assertEquals("HB", item.getNote2());
        assertEquals(1250, (int) item.getPrice());
        assertEquals(800, (int) item.getBuyingPrice());
        assertEquals(5, (int) item.getStock());
        assertEquals(5, (int) item.getTotalIn());
        List<HistoryEntry> moves = store.findMovementsByCode("4006381333931");
        assertEquals(1, moves.size());
        assertEquals(MovementType.GIRIS, moves.get(0).getType());
        assertEquals(5, (int) moves.get(0).getAmount());
        assertEquals(scan.getString(R.string.ilkStokgiris), moves.get(0).getNote());

        scan.findViewById(R.id.buttonSaveResult).performClick();
        // The save button opens a fresh dialog, so it is fetched again; a code of spaces is
        // refused and the count stays 1.
        fill(dialog(), R.id.editResult, "  ");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(scan.getString(R.string.saveInvalidInput), ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.countResults());
    }

    @Test
    public void foundCodeShowsRecordAndEditUpdatesIt() throws Exception {
        ResultStore store = store("ITEM-1", 0);
        // customCode and customPrice relabel the code and price fields, shown with a trailing
        // colon in both dialogs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customCode", "SKU").putString("customPrice", "Cost").commit();
        ScanActivity scan = open(ScanActivity.class, 0);
        scan(scan, BarcodeFormat.QR_CODE, "ITEM-1");
        // A stored code labels the button "Update" and shows its record in a found dialog, with
        // 250 hundredths shown as "2.5".
        assertEquals("Update", text(scan, R.id.buttonSaveResult));
        AlertDialog found = dialog();
        assertEquals("ITEM-1", text(found, R.id.editFoundResult));
        assertEquals("Tea", text(found, R.id.editFoundResultNote));
        assertEquals("green", text(found, R.id.editFoundResultNote2));
        assertEquals("2.5", text(found, R.id.editFoundResultPrice));
        assertEquals("SKU:", text(found, R.id.textView3));
        assertEquals("Cost:", text(found, R.id.tvPriceTitle));
        // The positive button of the found dialog opens a separate edit dialog whose code field is
        // disabled; "3" there is saved as 300.
        press(found, AlertDialog.BUTTON_POSITIVE);
        AlertDialog edit = dialog();
        assertNotSame(found, edit);
        assertFalse(edit.findViewById(R.id.editResult).isEnabled());
        assertEquals("SKU:", text(edit, R.id.textView));
        fill(edit, R.id.editResultNote, "Black tea");
        fill(edit, R.id.editResultPrice, "3");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        StockItem item = store.findByCode("ITEM-1");
        assertEquals("Black tea", item.getName());
        assertEquals(300, (int) item.getPrice());
        assertEquals(scan.getString(R.string.updateSuccessMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateButtonOpensEditDialogOfStoredRecord() throws Exception {
        ResultStore store = store("ITEM-2", 0);
        // With showResultOnFound off, a detection opens no dialog; the update button opens the
        // edit dialog filled from the stored record instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showResultOnFound", false).commit();
        ScanActivity scan = open(ScanActivity.class, 0);
        int shown = ShadowDialog.getShownDialogs().size();
        scan(scan, BarcodeFormat.QR_CODE, "ITEM-2");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        scan.findViewById(R.id.buttonSaveResult).performClick();
        AlertDialog edit = dialog();
        assertEquals("ITEM-2", text(edit, R.id.editResult));
        assertEquals("Tea", text(edit, R.id.editResultNote));
        fill(edit, R.id.editResultBuyingPrice, "1.2");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(120, (int) store.findByCode("ITEM-2").getBuyingPrice());
    }

    @Test
    public void openStartsLinkOrToastsNoLink() throws Exception {
        // A fake browser that handles http ACTION_VIEW, so starting the link passes once
        // checkActivities(true) is on.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        ScanActivity scan = open(ScanActivity.class, 0);
        shadowOf(app).checkActivities(true);
        scan(scan, BarcodeFormat.QR_CODE, "www.example.com/item");
        scan.findViewById(R.id.buttonOpen).performClick();
        Intent view = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/item", view.getDataString());
        scan.findViewById(R.id.ScanButton2).performClick();
        // After ScanButton2 the clock moves a second on so the next frame falls outside the ignore
        // window. Text that is not a link then toasts notValidUrl.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        scan(scan, BarcodeFormat.QR_CODE, "just text");
        scan.findViewById(R.id.buttonOpen).performClick();
        assertEquals(scan.getString(R.string.notValidUrl), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashToggleTurnsTorchOnAndOff() throws Exception {
        ScanActivity scan = open(ScanActivity.class, 0);
        Camera camera = BarcodeFrames.camera(scan, "cameraSource");
        // The camera reports torch support; the first toggle sets FLASH_MODE_TORCH and the second
        // FLASH_MODE_OFF.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "auto", "on", "torch");
        scan.findViewById(R.id.toggleFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scan.findViewById(R.id.toggleFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void fastStockInRecordsIncomingAmount() throws Exception {
        ResultStore store = store("ITEM-3", 3);
        // Cell 3 opens ScanActivity in fast stock-in mode: a stored code opens an amount dialog. 4
        // added to a stock of 3 gives 7 in stock and total in, plus a GIRIS movement of 4 with the
        // typed note.
        ScanActivity scan = open(ScanActivity.class, 3);
        scan(scan, BarcodeFormat.QR_CODE, "ITEM-3");
        AlertDialog entry = dialog();
        fill(entry, R.id.editStokHareketAdet, "4");
        fill(entry, R.id.editStokHareketAciklama, "delivery");
        press(entry, AlertDialog.BUTTON_POSITIVE);
        StockItem item = store.findByCode("ITEM-3");
        assertEquals(7, (int) item.getStock());
        assertEquals(7, (int) item.getTotalIn());
        HistoryEntry move = store.findMovementsByCode("ITEM-3").get(0);
        assertEquals(MovementType.GIRIS, move.getType());
        assertEquals(4, (int) move.getAmount());
        assertEquals("delivery", move.getNote());

        scan.findViewById(R.id.ScanButton2).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        scan(scan, BarcodeFormat.QR_CODE, "ITEM-3");
        // A non-numeric amount toasts gecerliAdetGiriniz and leaves the stock at 7.
        fill(dialog(), R.id.editStokHareketAdet, "four");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(scan.getString(R.string.gecerliAdetGiriniz), ShadowToast.getTextOfLatestToast());
        assertEquals(7, (int) store.findByCode("ITEM-3").getStock());
    }

    /** First launch: the surface comes up under the permission prompt, and the grant follows. */
    @Test
    public void camerasStartOnTheResumeAfterALateGrant() throws Exception {
        StokListActivity list = open(StokListActivity.class, 2);
        // The stock list was opened with the camera granted; denying it before the scan screens
        // start means their surfaces come up with no camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.stokButtonReadCode).performClick();
        Activity forResult = surface(start(ScanForResultActivity.class, shadowOf(list).getNextStartedActivity()),
                R.id.scanForResultPreview);
        HomePageActivity home = start(HomePageActivity.class, null);
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, 0, 0);
        Activity scan = surface(start(ScanActivity.class, shadowOf(home).getNextStartedActivity()), R.id.cameraPreview2);
        assertNull(BarcodeFrames.camera(forResult, "cameraSource"));
        assertNull(BarcodeFrames.camera(scan, "cameraSource"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, pausing and resuming every started screen is enough for both scan
        // screens to hold a camera.
        for (ActivityController<?> screen : screens) screen.pause().resume();
        assertNotNull(BarcodeFrames.camera(forResult, "cameraSource"));
        assertNotNull(BarcodeFrames.camera(scan, "cameraSource"));
    }

    @Test
    public void scanForResultReturnsScannedText() throws Exception {
        // One detection sets RESULT_OK with the text in the scanResult extra, finishes the screen
        // and beeps.
        ScanForResultActivity scan = scanForResult();
        scan(scan, BarcodeFormat.EAN_13, "5901234123457");
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("5901234123457", shadowOf(scan).getResultIntent().getStringExtra("scanResult"));
        assertTrue(scan.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
    }

    @Test
    public void detectionsInTheSecondAfterARestartAreIgnored() throws Exception {
        ScanActivity scan = open(ScanActivity.class, 0);
        scan(scan, BarcodeFormat.EAN_13, "5901234123457");
        scan.findViewById(R.id.ScanButton2).performClick();
        // 999 ms after the restart a detection is dropped: the text and the hidden open button
        // stay as they were. One more millisecond, a full second, is enough for the same frame to
        // count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        scan(scan, BarcodeFormat.QR_CODE, "Second");
        assertEquals("5901234123457", text(scan, R.id.scanText2));
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.buttonOpen).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        scan(scan, BarcodeFormat.QR_CODE, "Second");
        assertEquals("Second", text(scan, R.id.scanText2));
    }

    @Test
    public void separatorsAreStrippedAndBeepFollowsSetting() throws Exception {
        store("AB12", 0);
        String marked = "\u001cA\u001dB\u001e12\u001f";
        ScanActivity scan = open(ScanActivity.class, 0);
        scan(scan, BarcodeFormat.QR_CODE, marked);
        assertEquals("Update", text(scan, R.id.buttonSaveResult));
        assertEquals("AB12", text(dialog(), R.id.editFoundResult));
        // With playBeepOnScan off, the player created for the next screen is prepared but never
        // started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("playBeepOnScan", false).commit();
        ScanForResultActivity result = scanForResult();
        scan(result, BarcodeFormat.QR_CODE, marked);
        assertEquals("AB12", shadowOf(result).getResultIntent().getStringExtra("scanResult"));
        assertEquals(ShadowMediaPlayer.State.PREPARED, beep.getState());
    }
}

/*
 * Drives the checkout screen on Robolectric with records inserted through ResultStore. open starts
 * the screen from the home dashboard and fakes the camera surface, and scan feeds a synthetic
 * CODE_128 frame through the screen's cameraSource field. Other helpers read list rows, the total
 * and the latest dialog. Tests cover adding, editing and removing lines, deducting stock with its
 * movements and totals, the receipt workbook and its share intent, the checkout tip and the scan
 * beep. setUp grants the camera, registers the beep sound with the media player shadow and mounts
 * storage; tearDown destroys any open screen before closing the store.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ResultStore;
import app.model.HistoryEntry;
import app.model.MovementType;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import testsupport.BarcodeFrames;

/** The checkout screen, opened from the dashboard's second cell, on records stored first. */
@RunWith(RobolectricTestRunner.class)
public class HesapModeActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private ResultStore store;
    private ActivityController<HesapModeActivity2> controller;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // MediaInfo(100, 0) gives the beep a 100 ms duration and no preparation delay, so the
        // screen can create and prepare its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = new ResultStore(app);
        store.open();
    }

    @After
    public void tearDown() {
        close();
        store.close();
    }

    private void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * Prices and costs are in hundredths: a price of 250 shows as 2.5, and a cost of 100 counts as
     * 1.
     */
    private StockItem stored(String code, String name, int price, int cost, int stock) {
        StockItem item = new StockItem();
        item.setCode(code);
        item.setName(name);
        item.setPrice(price);
        item.setBuyingPrice(cost);
        item.setStock(stock);
        return store.insert(item);
    }

    private HesapModeActivity2 open() {
        // Only one screen is kept open at a time; the previous one is destroyed first.
        close();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(HesapModeActivity2.class, intent).setup();
        SurfaceView preview = controller.get().findViewById(R.id.hesapModeCameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so surfaceCreated is sent by hand to each
        // registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return controller.get();
    }

    /** Points the camera at a barcode; after a found code, the scan button restarts the preview. */
    private void scan(HesapModeActivity2 screen, String code) throws Exception {
        if (BarcodeFrames.camera(screen, "cameraSource") == null) {
            click(screen, R.id.hesapModeScanButton);
            Thread.sleep(1050); // the screen drops detections within a second of a restart
        }
        BarcodeFrames.deliver(screen, "cameraSource", BarcodeFrames.frame(BarcodeFormat.CODE_128, code));
        // Idles so the work the scan posted to the main thread, such as list and total updates, is
        // done before the caller checks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(HesapModeActivity2 screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static View row(HesapModeActivity2 screen, int pos) {
        ListView list = screen.findViewById(R.id.hesapModeListView);
        // Measuring and laying out the list at 480x800 creates its row views; getChildAt returns
        // only rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(pos);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String total(HesapModeActivity2 screen) {
        return text(screen.getWindow().getDecorView(), R.id.hesapModeToplamTv);
    }

    /** Taps a line and saves the typed quantity in its dialog; returns the dialog. */
    private static AlertDialog editLine(HesapModeActivity2 screen, int pos, String quantity) {
        // Tapping the label opens the quantity dialog for that line.
        row(screen, pos).findViewById(R.id.hesapItemLabel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editCopy)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** First launch: the surface comes up under the permission prompt, and the grant follows. */
    @Test
    public void cameraStartsOnTheResumeAfterALateGrant() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        HesapModeActivity2 screen = open();
        assertNull(BarcodeFrames.camera(screen, "cameraSource"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming after the grant is enough to start the camera; no new screen is
        // needed.
        controller.pause().resume();
        assertNotNull(BarcodeFrames.camera(screen, "cameraSource"));
    }

    @Test
    public void scanAddsLine() throws Exception {
        stored("A100", "Tea", 250, 100, 5);
        HesapModeActivity2 screen = open();
        scan(screen, "A100");
        assertEquals("1 x Tea", text(row(screen, 0), R.id.hesapItemLabel));
        assertEquals("Total: 2.5", total(screen));
        scan(screen, "A100");
        // A second scan of the same code adds a new line rather than raising the first line's
        // quantity, so the total is 2.5 + 2.5 = 5.
        assertEquals("1 x Tea", text(row(screen, 1), R.id.hesapItemLabel));
        assertEquals("Total: 5", total(screen));
        scan(screen, "ZZ9");
        // An unknown code shows a dialog and adds no line.
        assertEquals("No record for code ZZ9", latestMessage());
        assertEquals(2, ((ListView) screen.findViewById(R.id.hesapModeListView)).getCount());
    }

    @Test
    public void editAndRemoveLine() throws Exception {
        stored("A100", "Tea", 250, 100, 5);
        HesapModeActivity2 screen = open();
        scan(screen, "A100");
        AlertDialog dialog = editLine(screen, 0, "3");
        // The dialog shows the line's name, its unit price of 250 as 2.5, and its code.
        assertEquals("Item Tea", text(dialog.getWindow().getDecorView(), R.id.hesapItemNameTv));
        assertEquals("Price 2.5", text(dialog.getWindow().getDecorView(), R.id.hesapItemPriceTv));
        assertEquals("Code: A100", text(dialog.getWindow().getDecorView(), R.id.hesapItemCodeTv));
        assertEquals("3 x Tea", text(row(screen, 0), R.id.hesapItemLabel));
        // 3 x 2.5 = 7.5.
        assertEquals("Total: 7.5", total(screen));
        // Input that is not a number keeps the old quantity and only shows a toast.
        editLine(screen, 0, "three");
        assertEquals("This is not a valid number.", ShadowToast.getTextOfLatestToast());
        assertEquals("3 x Tea", text(row(screen, 0), R.id.hesapItemLabel));
        row(screen, 0).findViewById(R.id.hesapItemCancelButton).performClick();
        idle();
        assertEquals(0, ((ListView) screen.findViewById(R.id.hesapModeListView)).getCount());
        assertEquals("Total: 0", total(screen));
    }

    @Test
    public void deductFromStock() throws Exception {
        stored("A100", "Tea", 250, 100, 5);
        HesapModeActivity2 screen = open();
        click(screen, R.id.hesapModeStoktanDusButton);
        // With no lines, the button only shows a toast and asks for nothing.
        assertEquals("The list is empty.", ShadowToast.getTextOfLatestToast());
        scan(screen, "A100");
        click(screen, R.id.hesapModeStoktanDusButton);
        confirm();
        assertEquals("Stock updated.", ShadowToast.getTextOfLatestToast());
        StockItem tea = store.findByCode("A100");
        // Stock goes from 5 to 4 for the one item sold, and one is added to the total out.
        assertEquals(4, (int) tea.getStock());
        assertEquals(1, (int) tea.getTotalOut());
        List<HistoryEntry> moves = store.findMovementsByCode("A100");
        assertEquals(1, moves.size());
        assertEquals(MovementType.CIKIS, moves.get(0).getType());
        assertEquals(1, (int) moves.get(0).getAmount());
        // Sales add price times quantity, 250 hundredths x 1 = 2.5; purchases add the cost, 100
        // hundredths = 1.
        assertEquals(new BigDecimal("2.5"), store.getTotals().getTotalSales());
        assertEquals(new BigDecimal("1"), store.getTotals().getTotalPurchase());
    }

    @Test
    public void stockCheckMergesLinesPerCodeAndAllowsEqualStock() throws Exception {
        stored("A100", "Tea", 250, 100, 3);
        HesapModeActivity2 screen = open();
        scan(screen, "A100");
        scan(screen, "A100");
        editLine(screen, 0, "3"); // 3 + 1 of one code, stock 3: short
        click(screen, R.id.hesapModeStoktanDusButton);
        assertEquals("Not enough stock for:\n(3) Tea\n", latestMessage());
        // Nothing was written: stock stays at 3 and there is no movement.
        assertEquals(3, (int) store.findByCode("A100").getStock());
        assertTrue(store.findMovementsByCode("A100").isEmpty());

        editLine(screen, 0, "2"); // 2 + 1 equals the stock: passes
        click(screen, R.id.hesapModeStoktanDusButton);
        confirm();
        List<HistoryEntry> moves = store.findMovementsByCode("A100");
        // The two lines for one code become a single movement of 3.
        assertEquals(1, moves.size());
        assertEquals(3, (int) moves.get(0).getAmount());
        // Sales are 3 x 2.5 = 7.5 and purchases 3 x 1 = 3; stock falls to 0.
        assertEquals(new BigDecimal("7.5"), store.getTotals().getTotalSales());
        assertEquals(new BigDecimal("3"), store.getTotals().getTotalPurchase());
        assertEquals(0, (int) store.findByCode("A100").getStock());
        assertEquals(3, (int) store.findByCode("A100").getTotalOut());
    }

    @Test
    public void receiptWorkbookIsShared() throws Exception {
        stored("A100", "Tea", 250, 100, 5);
        stored("B200", "Bread", 120, 80, 5);
        HesapModeActivity2 screen = open();
        click(screen, R.id.btnFis);
        // An empty list writes no file, so the folder later holds exactly one.
        assertEquals("The list is empty, there is nothing to put on a receipt.", ShadowToast.getTextOfLatestToast());
        scan(screen, "A100");
        scan(screen, "B200");
        click(screen, R.id.btnFis);

        File[] files = new File(Environment.getExternalStorageDirectory(), "qrcode_reader_receipts").listFiles();
        assertEquals(1, files.length);
        // The file is named by date and time, with dashes in place of colons, in the form
        // yyyy-MM-ddTHH-mm-ss.xls.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d\\.xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        // Each row holds name, quantity, unit price and line total; Bread's price of 120 shows as
        // 1.2.
        String[][] expected = {{"Tea", "1", "2.5", "2.5"}, {"Bread", "1", "1.2", "1.2"}};
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 4; c++) assertEquals(expected[r][c], sheet.getCell(c, r + 1).getContents());
        // The grand total sits in column 3 of row 4, two rows below the last line: 2.5 + 1.2 =
        // 3.7.
        assertEquals("3.7", sheet.getCell(3, 4).getContents());

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI from the app's .provider authority, with the file
        // name as the last path segment.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(files[0].getName(), uri.getLastPathSegment());
    }

    private static int checkoutTipsShown() {
        int count = 0;
        // getShownDialogs keeps every dialog shown in the test, including those from each home
        // screen, which the Checkout prefix check leaves out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tip = dialog.findViewById(R.id.tipTextView);
            if (tip != null && tip.getText().toString().startsWith("Checkout")) count++;
        }
        return count;
    }

    @Test
    public void checkoutTipUntilDontShowAgain() {
        open();
        open();
        assertEquals(2, checkoutTipsShown());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.showTipAgain)).performClick();
        // After the box on the latest tip is ticked, a third open shows no new checkout tip, so
        // the count stays at 2.
        open();
        assertEquals(2, checkoutTipsShown());
    }

    @Test
    public void scanBeepsUnlessTheSettingIsOff() throws Exception {
        stored("A1", "Tea", 250, 100, 10);
        ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the most recently created player, so beep[0] follows
        // each new screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = shadow);
        scan(open(), "A1");
        assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("playBeepOnScan", false).commit();
        scan(open(), "A1");
        // With playBeepOnScan false, the new player is prepared but never started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, beep[0].getState());
    }
}

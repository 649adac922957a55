/*
 * Runs the export and import screens end to end on Robolectric. seed fills the app database
 * through ResultStore, and export types a file name and presses the export button. The resulting
 * .xls in the exports folder is then read back with jxl, or imported again through the import
 * screen's file list and confirmation dialog. Steps share the external storage folder and the app
 * database, so one test deletes the database to make import rebuild every record. setUp mounts
 * storage, runs AsyncTasks inline and clears FileProvider's cached roots, so each test starts with
 * its own storage.
 */
package com.ralteto.barcodeapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.*;
import app.db.ResultStore;
import app.model.*;
import app.tools.ExcelHelper;
import com.ralteto.barcodeapppro.R;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.*;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Export (dashboard cell 7), its file list and share, and import (cell 8). */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Export writes here and import lists from here; tests also create files in it directly.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "qrcode_reader_exports");

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs on the posting thread, so it is finished by the time the main looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's roots in a static cache; each test has its own storage.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private <T extends Activity> ActivityController<T> open(int cell, Class<T> type) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, cell, cell);
        // Builds the screen from the intent that the cell click queued, so any extras the home
        // screen set come along.
        return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's posted work, such as toasts, dialogs and started
        // intents, finish before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A1 (with image), B2; movements of A1 today at 10:15:00.000 and 10:20:33.231. */
    private ResultStore seed() {
        ResultStore store = new ResultStore(app);
        store.open();
        // A 3x2 image with one red pixel at (1,1) lets the import test confirm the picture
        // survives a round trip; only A1 gets it.
        Bitmap img = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        img.setPixel(1, 1, Color.RED);
        for (int i = 0; i < 2; i++) {
            StockItem item = new StockItem();
            item.setCode(i == 0 ? "A1" : "B2");
            item.setName("Pen " + i);
            item.setNote2("blue");
            // Prices are stored in hundredths: 1250 exports as 12.5, and buying price 7 exports as
            // 0.07.
            item.setPrice(1250 + i);
            item.setBuyingPrice(7); item.setStock(5); item.setTotalIn(7); item.setTotalOut(2);
            item.setImage(i == 0 ? img : null);
            store.insert(item);
            Calendar c = Calendar.getInstance();
            // For i = 0 the time is 10:15:00.000 and for i = 1 it is 10:20:33.231, both today;
            // both movements belong to A1, with amounts 2 and 3.
            c.set(Calendar.HOUR_OF_DAY, 10); c.set(Calendar.MINUTE, 15 + 5 * i);
            c.set(Calendar.SECOND, 33 * i); c.set(Calendar.MILLISECOND, 231 * i);
            HistoryEntry e = new HistoryEntry();
            e.setResultCode("A1"); e.setType(MovementType.CIKIS); e.setAmount(2 + i); e.setNote("sale");
            e.setDate(c.getTime()); e.setSaleTotal(2500 + i); e.setPurchaseTotal(14 + i);
            store.addMovement(e);
        }
        return store;
    }

    /**
     * Types the name, presses export and idles, so the workbook and the result dialog exist when
     * this returns.
     */
    private static ExportActivity export(ActivityController<ExportActivity> c, String name) {
        ((EditText) c.get().findViewById(R.id.editTextFileName)).setText(name);
        c.get().findViewById(R.id.btnExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static String row(Sheet s, int r) {
        StringBuilder b = new StringBuilder();
        // Each cell ends with a bar, so blank cells show as adjacent bars: the four blank columns
        // between PRICE and BUYING PRICE give PRICE|||||BUYING PRICE.
        for (int col = 0; col < s.getColumns(); col++) b.append(s.getCell(col, r).getContents()).append('|');
        return b.toString();
    }

    @Test
    public void exportWritesWorkbookOffersToOpenItListsAndSharesIt() throws Exception {
        // The seeding store is closed before the screen opens the database itself.
        seed().close();
        dir.mkdirs();
        // A file that is not .xls must stay out of the export list, which later holds one entry.
        new File(dir, "notes.txt").createNewFile();
        // The customCode setting names the code column, which is written upper-cased as BARCODE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("customCode", "Barcode").commit();
        ActivityController<ExportActivity> c = open(7, ExportActivity.class);
        ExportActivity a = export(c, "stock");

        Workbook wb = Workbook.getWorkbook(new File(dir, "stock.xls"));
        Sheet products = wb.getSheet(0), moves = wb.getSheet(1);
        assertEquals("BARCODE|ITEM|NOTE|PRICE|||||BUYING PRICE|STOCK|TOTAL IN|TOTAL OUT|", row(products, 0));
        assertEquals("A1|Pen 0|blue|12.5|||||0.07|5|7|2|", row(products, 1));
        jxl.Image image = products.getDrawing(0);
        // One picture is anchored at column 4, the first blank column after PRICE, on row 1, which
        // is A1's row; B2 has no picture.
        assertEquals("1 4.0 1.0", products.getNumberOfImages() + " " + image.getColumn() + " " + image.getRow());
        assertEquals("BARCODE|DATE|TYPE|QUANTITY|DESCRIPTION|TOTAL PURCHASES|TOTAL SALES|", row(moves, 0));
        // Dates are written as dd.MM.yyyy HH:mm without seconds, while quantity and the two totals
        // are written as stored, not divided by 100 like prices.
        assertTrue(row(moves, 1).matches("A1\\|\\d\\d\\.\\d\\d\\.\\d{4} 10:15\\|CIKIS\\|2\\|sale\\|14\\|2500\\|"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2 records exported.", shadowOf(done).getMessage().toString());
        // Drops intents queued earlier, so the next one read is the one the dialog's button
        // starts.
        shadowOf(a).clearNextStartedActivities();
        click(done);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " content://com.ralteto.barcodeapppro.provider/exports/stock.xls"
                + " application/vnd.ms-excel", view.getAction() + " " + view.getData() + " " + view.getType());
        ListView list = a.findViewById(R.id.exports_file_listview);
        assertEquals(1, list.getCount());
        assertEquals("stock.xls", list.getItemAtPosition(0));
        // Tapping a listed file starts a chooser whose wrapped send intent carries the same
        // content URI as its stream.
        list.performItemClick(null, 0, 0);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " application/vnd.ms-excel " + view.getData(),
                send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With checkActivities on, an intent that no activity can handle throws
        // ActivityNotFoundException, so the second click reaches the no-app toast.
        shadowOf(a.getApplication()).checkActivities(true);
        click(done);
        assertEquals(a.getString(R.string.messageNoAppForExcel), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    /**
     * Taps the first listed file, checks that the prompt names it, and confirms the import.
     */
    private static void importFirst(ImportActivity a) {
        ListView list = a.findViewById(R.id.file_listview);
        list.performItemClick(null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.importDialogMessage) + " " + list.getItemAtPosition(0),
                shadowOf(ask).getMessage().toString());
        click(ask);
    }

    @Test
    public void importRestoresExportAndUpdatesByCodeAndTime() throws Exception {
        ResultStore store = seed();
        List<HistoryEntry> before = store.findMovementsByCode("A1");
        store.close();
        ActivityController<ExportActivity> ex = open(7, ExportActivity.class);
        export(ex, "backup");
        ex.pause().stop().destroy();
        // With the database deleted, every record checked below must come from the workbook.
        app.deleteDatabase("cards.db");

        ActivityController<ImportActivity> c = open(8, ImportActivity.class);
        importFirst(c.get());
        assertEquals("2 records imported.", ShadowToast.getTextOfLatestToast());
        store = new ResultStore(app);
        store.open();
        // Pass 0 checks the first import; pass 1 checks again after the item and a movement were
        // changed and the same file was imported a second time.
        for (int pass = 0; pass < 2; pass++) {
            // The count is still 2 after the second import, so rows are matched by code and
            // updated rather than added.
            assertEquals(2, store.countResults());
            StockItem a1 = store.findWithImageByCode("A1");
            // The exported 12.5 reads back as 1250 hundredths.
            assertEquals("Pen 0|blue|1250|7|5|7|2", a1.getName() + "|" + a1.getNote2() + "|" + a1.getPrice() + "|"
                    + a1.getBuyingPrice() + "|" + a1.getStock() + "|" + a1.getTotalIn() + "|" + a1.getTotalOut());
            assertEquals(Color.RED, a1.getImage().getPixel(1, 1));
            assertNull(store.findWithImageByCode("B2").getImage());
            List<HistoryEntry> moves = store.findMovementsByCode("A1");
            assertEquals(2, moves.size());
            for (int i = 0; i < 2; i++) {
                HistoryEntry m = moves.get(i), o = before.get(i);
                // Export keeps minutes only, so the expected time is cut to the minute: the
                // 10:20:33.231 movement comes back at 10:20:00.000.
                assertEquals(o.getDate().getTime() / 60000 * 60000 + "|" + o.getType() + o.getAmount() + "|sale|"
                        + o.getPurchaseTotal() + "|" + o.getSaleTotal(), m.getDate().getTime() + "|" + m.getType()
                        + m.getAmount() + "|" + m.getNote() + "|" + m.getPurchaseTotal() + "|" + m.getSaleTotal());
            }
            // Changed in the store, then imported again: the file's values come back in place.
            a1.setName("changed");
            a1.setImage(null);
            store.update(a1);
            moves.get(0).setAmount(9);
            store.updateMovement(moves.get(0));
            importFirst(c.get());
        }
        store.close();
        c.pause().stop().destroy();
    }

    private String importMessage() {
        ActivityController<ImportActivity> c = open(8, ImportActivity.class);
        // The screen is torn down before its message is read; the view still holds the text set
        // while it ran.
        c.pause().stop().destroy();
        return ((TextView) c.get().findViewById(R.id.textViewImportMessage)).getText().toString();
    }

    @Test
    public void refusalsAndAFileWithoutWorkbook() throws Exception {
        ActivityController<ExportActivity> ex = open(7, ExportActivity.class);
        // A name made only of spaces counts as empty.
        export(ex, "  ");
        assertEquals(app.getString(R.string.messageEmptyFileName), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        export(ex, "x");
        assertEquals(app.getString(R.string.alertSdcardNotMounted), ShadowToast.getTextOfLatestToast());
        // dir.list() is null because the folder was never created while storage was unmounted.
        assertNull(dir.list());
        ex.pause().stop().destroy();
        assertEquals(app.getString(R.string.alertSdcardNotMounted), importMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir.mkdirs();
        assertEquals(app.getString(R.string.noFileToList), importMessage());

        try (FileWriter w = new FileWriter(new File(dir, "junk.xls"))) {
            // The content is not a workbook, so import can read nothing from it.
            w.write("not a workbook");
        }
        ResultStore store = seed();
        ActivityController<ImportActivity> c = open(8, ImportActivity.class);
        importFirst(c.get());
        // Zero records are imported, and the seeded two items and two A1 movements stay as they
        // were.
        assertEquals("0 records imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.countResults());
        assertEquals(2, store.findMovementsByCode("A1").size());
        store.close();
        c.pause().stop().destroy();
    }

    /** First launch: the folder is listed before the storage permission is granted. */
    @Test
    public void aStorageGrantListsTheFolderAgain() throws Exception {
        dir.mkdirs();
        ActivityController<ImportActivity> c = open(8, ImportActivity.class);
        TextView message = c.get().findViewById(R.id.textViewImportMessage);
        assertEquals(app.getString(R.string.noFileToList), message.getText().toString());
        new File(dir, "stock.xls").createNewFile();
        // Request code 200 with the storage permission granted; the grant must list the folder
        // again and clear the message.
        c.get().onRequestPermissionsResult(200, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("stock.xls", ((ListView) c.get().findViewById(R.id.file_listview)).getItemAtPosition(0));
        assertEquals("", message.getText().toString());
        c.pause().stop().destroy();
    }

    /** How a workbook's price, date and type cells read back. */
    @Test
    public void pricesReadToHundredthsAndDatesInBothForms() throws Exception {
        File file = new File(app.getCacheDir(), "in.xls");
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet products = wb.createSheet("p", 0), moves = wb.createSheet("m", 1);
        // Prices in hundredths: "12.5" and "12,5" give 1250, "0.07" gives 7, "12.345" gives 1234
        // (extra digits cut, not rounded), and "abc" and blank give 0.
        String[] prices = {"12.5", "12,5", "0.07", "12.345", "abc", ""};
        for (int r = 1; r <= prices.length; r++) {
            // Data starts at row 1, as in exported workbooks, where row 0 holds the headers.
            products.addCell(new Label(0, r, "C" + r));
            products.addCell(new Label(3, r, prices[r - 1]));
        }
        // Dates are read as dd.MM.yyyy HH:mm text, as a plain millisecond count, and as unparsable
        // text that leaves the date null.
        String[] dates = {"05.03.2024 14:07", "06.03.2024 09:00", "1700000000000", "5.x.2024"};
        for (int r = 1; r <= dates.length; r++) {
            moves.addCell(new Label(1, r, dates[r - 1]));
            moves.addCell(new Label(2, r, r == 2 ? "" : "GIRIS"));
        }
        wb.write();
        wb.close();

        StringBuilder read = new StringBuilder();
        for (StockItem item : ExcelHelper.readProducts(file.getPath())) {
            read.append(item.getPrice()).append(' ');
        }
        assertEquals("1250 1250 7 1234 0 0 ", read.toString());

        // A row without a movement type is skipped; the rows around it are read.
        List<HistoryEntry> entries = ExcelHelper.readMovements(file.getPath());
        assertEquals(3, entries.size());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(dates[0]), entries.get(0).getDate());
        assertEquals(1700000000000L, entries.get(1).getDate().getTime());
        // The third entry read comes from row 4; its unparsable date is kept as null rather than
        // the row being dropped.
        assertNull(entries.get(2).getDate());
    }
}

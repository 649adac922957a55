/*
 * Drives the records screens the way a user reaches them: each test seeds a ResultStore directly,
 * opens the home screen, clicks dashboard cell 4 and starts the list activity from the intent the
 * home screen fired. It then works the list, detail and two-pane forms only through their views,
 * and checks toasts and the store afterwards. Every controller from start is kept in start order
 * so close can tear the screens down newest first. One lazily opened ResultStore handle on the
 * application is shared by seeding and checking. Prices come back from the store as integer
 * hundredths, so "3.10" is stored as 310.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import app.db.ResultStore;
import app.model.*;
import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import java.io.*;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The records screens, started as the app starts them: home, the "records" cell (4), their buttons. */
@RunWith(RobolectricTestRunner.class)
public class RecordsScreensTest {
    /**
     * Controllers in the order start built them; searchRules reaches the list screen as index 1
     * because openRecords starts home first (index 0).
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * Opened on first use by db() and closed in close only if a test touched it.
     */
    private ResultStore db;

    @After
    public void close() {
        // Walks backward so a screen started from another one is paused, stopped and destroyed
        // before the screen that opened it.
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).pause().stop().destroy();
        if (db != null) db.close();
    }

    /**
     * Runs the full setup lifecycle before returning the activity, so views and fragments already
     * exist; the controller is recorded first so close still reaches it if a later step fails.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        open.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(open.get(open.size() - 1).get());
    }

    private ResultStore db() {
        // Opens the store once on the application context; later calls hand back the same open
        // handle, so seeds and checks share it.
        if (db == null) (db = new ResultStore(RuntimeEnvironment.getApplication())).open();
        return db;
    }

    private StockItem stored(String code, String name) {
        StockItem item = new StockItem();
        item.setCode(code);
        item.setName(name);
        // Tests keep the returned item and use its getId to look the record up again after the
        // screens change it.
        return db().insert(item);
    }

    /**
     * Reaches the list through the dashboard click instead of building it directly, so it gets
     * exactly the intent the home screen sends for cell 4.
     */
    private BarcodeListActivity openRecords() {
        HomePageActivity home = start(HomePageActivity.class, null);
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, 4, 4);
        // getNextStartedActivity hands over the intent the home screen recorded. Idling the main
        // looper then lets posted work, such as the count toast, run before the test reads the
        // list.
        BarcodeListActivity list = start(BarcodeListActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The detail screen as the list opens it: a tapped row, or "new record" (row -1). */
    private BarcodeDetailActivity detail(BarcodeListActivity list, int row) {
        // Row -1 presses the new-record button; any other value clicks that list position. Records
        // start at position 1, since the adapter counts one row more than there are records.
        if (row < 0) click(list, R.id.buttonYeniKayit);
        else rows(list).performItemClick(null, row, 0);
        // The detail screen runs as its own activity, built from the intent the list just fired.
        return start(BarcodeDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    private static ListView rows(BarcodeListActivity a) {
        // The rows belong to the list fragment found by its container id, not to the activity
        // layout.
        return ((BarcodeListFragment) a.getSupportFragmentManager().findFragmentById(R.id.businesscard_list)).getListView();
    }

    private static String rowText(ListView lv, int pos, int id) {
        // Asks the adapter for a fresh row view at pos instead of reading laid-out children, so it
        // works without any layout pass.
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static void toast(int res) {
        // Compares only the latest toast, so each call checks the message of the action just
        // before it.
        assertEquals(str(res), ShadowToast.getTextOfLatestToast());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text in one step, bypassing key listeners and input filters; keys below goes
     * through them instead.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types over the field's text as a keyboard does: each key goes through its key listener. */
    private static void keys(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        // Selecting all first makes the first typed key replace whatever text the field held.
        field.selectAll();
        // The virtual keyboard map turns each character into down and up key events, which the
        // field handles as real typing. For example, "12,5" typed this way is later stored as
        // 1250.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Bitmap image(Activity a) {
        return ((BitmapDrawable) ((ImageButton) a.findViewById(R.id.editImage)).getDrawable()).getBitmap();
    }

    /**
     * Three records give a count of 4 and the toast "3 " plus the found-count text. "PAPER"
     * matches "Red Paper" and "paper clips" regardless of case (3 rows). "abc" matches only the
     * code "ABC-1" (2 rows), and clearing the search brings all 4 back without idling.
     */
    @Test
    public void listShowsRecordsAndSearchFilters() {
        stored("4006381333931", "Pencil");
        stored("ABC-1", "Red Paper");
        stored("xyz", "paper clips");
        BarcodeListActivity list = openRecords();
        assertEquals("3 " + str(R.string.adetKayitBulundu), ShadowToast.getTextOfLatestToast());
        ListView lv = rows(list);
        assertEquals(4, lv.getCount());
        assertEquals("4006381333931", rowText(lv, 1, R.id.label));
        assertEquals("Pencil", rowText(lv, 1, R.id.value));
        type(list, R.id.searchEditText, "PAPER");
        assertEquals(3, lv.getCount());
        type(list, R.id.searchEditText, "abc");
        assertEquals(2, lv.getCount());
        assertEquals("ABC-1", rowText(lv, 1, R.id.label));
        type(list, R.id.searchEditText, "");
        assertEquals(4, lv.getCount());
    }

    @Test
    public void scanResultBecomesTheSearch() {
        stored("4006381333931", "Pencil");
        stored("ABC-1", "Red Paper");
        BarcodeListActivity list = openRecords();
        click(list, R.id.buttonReadCode);
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        // The list waits for the scanner under request code 4. A RESULT_OK reply carrying the
        // scanResult extra becomes the search text and filters the list down to the one matching
        // record.
        assertEquals(4, scan.requestCode);
        assertEquals(ScanForResultActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "4006381333931"));
        assertEquals("4006381333931", text(list, R.id.searchEditText));
        assertEquals(2, rows(list).getCount());
        assertEquals("Pencil", rowText(rows(list), 1, R.id.value));
    }

    @Test
    public void newRecordIsSaved() {
        BarcodeDetailActivity d = detail(openRecords(), -1);
        // A new record opens in entry mode: save and cancel are visible and edit is hidden.
        assertTrue(shown(d, R.id.buttonSave) && shown(d, R.id.buttonCancel) && !shown(d, R.id.buttonEdit));
        // A code of only spaces is rejected with saveInvalidInput, and nothing reaches the store.
        type(d, R.id.editCode, "  ");
        click(d, R.id.buttonSave);
        toast(R.string.saveInvalidInput);
        assertEquals(0, db().countResults());
        // The surrounding spaces are trimmed: the record is found afterwards by the bare code.
        type(d, R.id.editCode, " 4006381333931 ");
        type(d, R.id.editNote, "Pencil");
        type(d, R.id.editNote2, "HB, box of 12");
        // Prices are typed key by key: "12,5" ends as 1250 and "7.25" as 725, in hundredths.
        keys(d, R.id.editPrice, "12,5");
        keys(d, R.id.editBuyingPrice, "7.25");
        click(d, R.id.buttonSave);
        toast(R.string.saveSuccessMessage);
        StockItem saved = db().findByCode("4006381333931");
        assertEquals("Pencil|HB, box of 12|1250|725",
                saved.getName() + "|" + saved.getNote2() + "|" + saved.getPrice() + "|" + saved.getBuyingPrice());
        // After a save the form turns read-only: the code is no longer focusable and edit replaces
        // save.
        assertFalse(d.findViewById(R.id.editCode).isFocusable());
        assertTrue(shown(d, R.id.buttonEdit) && !shown(d, R.id.buttonSave));
    }

    @Test
    public void editUpdatesAndCancelRestores() {
        StockItem item = stored("ABC-1", "Red Paper");
        // Row 1 is the single seeded record, and the form opens filled from it.
        BarcodeDetailActivity d = detail(openRecords(), 1);
        assertEquals("Red Paper", text(d, R.id.editNote));
        click(d, R.id.buttonEdit);
        assertTrue(shown(d, R.id.buttonDelete) && shown(d, R.id.buttonUpdate) && shown(d, R.id.buttonCancel));
        assertTrue(d.findViewById(R.id.editNote).isFocusable());
        type(d, R.id.editNote, "Blue Paper");
        // "3.10" is stored as 310 hundredths once update runs.
        type(d, R.id.editPrice, "3.10");
        click(d, R.id.buttonUpdate);
        toast(R.string.updateSuccessMessage);
        assertEquals("Blue Paper", db().findById(item.getId()).getName());
        assertEquals(310, (int) db().findById(item.getId()).getPrice());
        // Cancel during an edit puts back the last saved text ("Blue Paper", not "scribble") and
        // makes the form read-only again.
        click(d, R.id.buttonEdit);
        type(d, R.id.editNote, "scribble");
        click(d, R.id.buttonCancel);
        assertEquals("Blue Paper", text(d, R.id.editNote));
        assertFalse(d.findViewById(R.id.editNote).isFocusable());
    }

    @Test
    public void deleteRemovesRecordAndMovementsAndCloses() {
        StockItem item = stored("ABC-1", "Red Paper");
        // A GIRIS movement under the same code: deleting the record must also remove its
        // movements, and the detail screen finishes.
        HistoryEntry move = new HistoryEntry();
        move.setResultCode("ABC-1");
        move.setType(MovementType.GIRIS);
        move.setAmount(5);
        move.setDate(new Date());
        db().addMovement(move);
        BarcodeDetailActivity d = detail(openRecords(), 1);
        click(d, R.id.buttonEdit);
        click(d, R.id.buttonDelete);
        toast(R.string.deleteSuccessMessage);
        assertNull(db().findById(item.getId()));
        assertTrue(db().findMovementsByCode("ABC-1").isEmpty());
        assertTrue(d.isFinishing());
    }

    @Test
    public void pickedImageIsScaledStoredAndZoomed() throws Exception {
        // Creates a media row in Robolectric's media provider, reads its DATA column for the
        // backing path, and writes a real 1000x500 PNG there for the screen to pick.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues picture = new ContentValues();
        picture.put(Media.DISPLAY_NAME, "pick.png");
        picture.put(Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, picture);
        Cursor row = resolver.query(uri, new String[] {Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BarcodeDetailActivity d = detail(openRecords(), -1);
        click(d, R.id.buttonSelectImage);
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        // The image picker is an ACTION_PICK under request code 100, and its result carries the
        // picked uri as data.
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The fake media provider's file opening needs JDK internals; the stream is only opened.
        shadowOf(d.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked 1000x500 image shows as 200x100, with the aspect ratio kept; the stored copy
        // is also 200 wide.
        assertEquals(200, image(d).getWidth());
        assertEquals(100, image(d).getHeight());
        type(d, R.id.editCode, "IMG-1");
        click(d, R.id.buttonSave);
        assertEquals(200, db().findWithImageByCode("IMG-1").getImage().getWidth());
        // With an image present and the form read-only, the remove-image button reads zoomImage
        // and opens a preview dialog. In edit mode the same button clears the image, and update
        // then stores none.
        assertEquals(str(R.string.zoomImage), text(d, R.id.buttonRemoveImage));
        click(d, R.id.buttonRemoveImage);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.iv_preview_image) != null);
        click(d, R.id.buttonEdit);
        click(d, R.id.buttonRemoveImage);
        assertNull(image(d));
        click(d, R.id.buttonUpdate);
        assertNull(db().findWithImageByCode("IMG-1").getImage());
    }

    @Test
    public void webButtonOpensCodeAsLink() {
        BarcodeDetailActivity d = detail(openRecords(), -1);
        click(d, R.id.buttonOpenWeb);
        // An empty code gives the emptyUrl toast and starts nothing.
        toast(R.string.emptyUrl);
        type(d, R.id.editCode, "www.example.com/item");
        click(d, R.id.buttonOpenWeb);
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/item", web.getDataString());
        // From here startActivity throws for intents no activity resolves; the digits-only code
        // that follows ends in the notValidUrl toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        type(d, R.id.editCode, "4006381333931");
        click(d, R.id.buttonOpenWeb);
        toast(R.string.notValidUrl);
    }

    /**
     * The w960dp-land qualifier gives the list screen its own copy of the detail form, so every id
     * is looked up on the list activity itself. It also shows a tip dialog on opening.
     */
    @Test
    @Config(qualifiers = "w960dp-land")
    public void twoPaneShowsRecordBesideList() {
        StockItem item = stored("ABC-1", "Red Paper");
        item.setImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // The image is added through update after insert, so the record carries a 40x20 bitmap
        // when the list opens.
        db().update(item);
        BarcodeListActivity list = openRecords();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing() && tip.findViewById(R.id.crudHelpShowTipAgain) != null);
        ListView lv = rows(list);
        lv.performItemClick(null, 1, 0);
        assertEquals("ABC-1", text(list, R.id.editCode));
        // Clicking a row fills the side form, including the stored image.
        assertEquals(40, image(list).getWidth());
        click(list, R.id.buttonEdit);
        type(list, R.id.editNote, "Blue Paper");
        click(list, R.id.buttonUpdate);
        // The row text changes as soon as update runs; the check after it shows that saving the
        // edited name keeps the stored image.
        assertEquals("Blue Paper", rowText(lv, 1, R.id.value));
        assertEquals(40, db().findById(item.getId()).getImage().getWidth());
        click(list, R.id.buttonNewRecord);
        type(list, R.id.editCode, "NEW-2");
        click(list, R.id.buttonSave);
        // A save from the new-record button adds a row at position 2 (2 records plus the first
        // row), and deleting it drops the count back to 2. The list screen stays open, unlike the
        // one-pane detail screen.
        assertEquals(3, lv.getCount());
        assertEquals("NEW-2", rowText(lv, 2, R.id.label));
        click(list, R.id.buttonEdit);
        click(list, R.id.buttonDelete);
        assertEquals(2, lv.getCount());
        assertNull(db().findByCode("NEW-2"));
        assertFalse(list.isFinishing());
        // A second launch shows a new tip dialog. After crudHelpShowTipAgain is clicked on it, a
        // third launch shows none, so the latest dialog is still tip2.
        start(BarcodeListActivity.class, list.getIntent());
        Dialog tip2 = ShadowDialog.getLatestDialog();
        assertNotSame(tip, tip2);
        tip2.findViewById(R.id.crudHelpShowTipAgain).performClick();
        start(BarcodeListActivity.class, list.getIntent());
        assertSame(tip2, ShadowDialog.getLatestDialog());
    }

    /** Search: either field, empty name, kept over a reload on return, kept on a cancelled scan. */
    @Test
    public void searchRules() {
        // A record with a null name must not break the search. "name" finds it through its code
        // "NoName-7", giving 2 rows.
        stored("NoName-7", null);
        stored("ABC-1", "Red Paper");
        stored("xyz", "paper clips");
        BarcodeListActivity list = openRecords();
        ListView lv = rows(list);
        type(list, R.id.searchEditText, "name");
        assertEquals(2, lv.getCount());
        type(list, R.id.searchEditText, "paper");
        assertEquals(3, lv.getCount());
        // Stops the list (index 1), adds two records meanwhile, and restarts it. The reload keeps
        // "paper", so only the new "PAPER-9" joins: 3 matches plus the first row makes 4.
        open.get(1).pause().stop();
        stored("PAPER-9", null);
        stored("q", "glue");
        open.get(1).restart().resume();
        assertEquals(4, lv.getCount());
        click(list, R.id.buttonReadCode);
        // A cancelled scan with no data leaves the search text as it was; clearing it then shows
        // all 5 records plus the first row.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("paper", text(list, R.id.searchEditText));
        type(list, R.id.searchEditText, "");
        assertEquals(6, lv.getCount());
    }

    /** Read-only switching and the form's modes. */
    @Test
    public void modeRules() {
        StockItem item = stored("ABC-1", "Red Paper");
        BarcodeDetailActivity d = detail(openRecords(), 1);
        // A record opened from the list starts read-only: image selection is hidden and the code
        // cannot take focus.
        assertFalse(shown(d, R.id.buttonSelectImage) || d.findViewById(R.id.editCode).isFocusable());
        click(d, R.id.buttonRemoveImage);
        // With no image, the remove-image button in read-only mode only toasts noImageSelected.
        toast(R.string.noImageSelected);
        click(d, R.id.buttonEdit);
        assertTrue(shown(d, R.id.buttonSelectImage) && d.findViewById(R.id.editCode).isFocusable());
        // In edit mode the same button is relabelled removeImage.
        assertEquals(str(R.string.removeImage), text(d, R.id.buttonRemoveImage));
        type(d, R.id.editCode, " ");
        click(d, R.id.buttonUpdate);
        toast(R.string.saveInvalidInput);
        // A blank code on update is refused, and the stored code stays "ABC-1".
        assertEquals("ABC-1", db().findById(item.getId()).getCode());
        click(d, R.id.buttonCancel);
        click(d, R.id.buttonNewRecord);
        // New record empties the form, and cancel from there goes back to the empty form, not to
        // the earlier record.
        assertEquals("", text(d, R.id.editCode));
        type(d, R.id.editCode, "typed");
        click(d, R.id.buttonCancel);
        assertEquals("", text(d, R.id.editCode));
        click(d, R.id.buttonEdit);
        // Edit pressed after that cancel shows save rather than update, so the next press creates
        // a record instead of changing "ABC-1".
        assertTrue(shown(d, R.id.buttonSave) && !shown(d, R.id.buttonUpdate));
        type(d, R.id.editCode, "B-2");
        // type sets "abc" without key filtering; the save still succeeds and stores a price of 0.
        type(d, R.id.editPrice, "abc");
        click(d, R.id.buttonSave);
        assertEquals(2, db().countResults());
        assertEquals("Red Paper", db().findById(item.getId()).getName());
        assertEquals(0, (int) db().findByCode("B-2").getPrice());
    }
}

package com.ralteto.barcodeapp.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.GridView;
import android.widget.ListView;

import app.db.ResultStore;
import app.model.StockItem;
import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.io.FileOutputStream;
import app.model.HistoryEntry;
import app.model.MovementType;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordsScreensTest {
    private final List<ActivityController<?>> open = new ArrayList<>();
    private ResultStore db;

    @After
    public void closeScreens() {
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).pause().stop().destroy();
        if (db != null) db.close();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        return c.get();
    }

    private ResultStore store() {
        if (db == null) {
            db = new ResultStore(RuntimeEnvironment.getApplication());
            db.open();
        }
        return db;
    }

    private StockItem stored(String code, String name) {
        StockItem item = new StockItem();
        item.setCode(code);
        item.setName(name);
        return store().insert(item);
    }

    /** Home, then the dashboard's records cell (position 4). */
    private BarcodeListActivity openRecords() {
        HomePageActivity home = start(HomePageActivity.class, null);
        GridView grid = home.findViewById(R.id.dashboard_grid);
        grid.performItemClick(null, 4, 4);
        Intent started = shadowOf(home).getNextStartedActivity();
        BarcodeListActivity list = start(BarcodeListActivity.class, started);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static ListView rows(Activity a) {
        return ((BarcodeListFragment) ((BarcodeListActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.businesscard_list)).getListView();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the detail screen as the list does: a tapped row (position), or "new record" (-1). */
    private BarcodeDetailActivity openDetail(BarcodeListActivity list, int row) {
        if (row < 0) click(list, R.id.buttonYeniKayit);
        else rows(list).performItemClick(null, row, 0);
        return start(BarcodeDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void listShowsRecordsAndSearchFilters() {
        stored("4006381333931", "Pencil");
        stored("ABC-1", "Red Paper");
        stored("xyz", "paper clips");
        BarcodeListActivity list = openRecords();
        assertEquals("3 " + text(R.string.adetKayitBulundu), ShadowToast.getTextOfLatestToast());
        ListView lv = rows(list);
        assertEquals(4, lv.getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("4006381333931", ((android.widget.TextView) row.findViewById(R.id.label)).getText().toString());
        assertEquals("Pencil", ((android.widget.TextView) row.findViewById(R.id.value)).getText().toString());
        type(list, R.id.searchEditText, "PAPER");
        assertEquals(3, lv.getCount());
        type(list, R.id.searchEditText, "abc");
        assertEquals(2, lv.getCount());
        assertEquals("ABC-1", ((StockItem) lv.getItemAtPosition(1)).getCode());
        type(list, R.id.searchEditText, "");
        assertEquals(4, lv.getCount());
    }

    @Test
    public void scanButtonResultFillsSearch() {
        stored("4006381333931", "Pencil");
        stored("ABC-1", "Red Paper");
        BarcodeListActivity list = openRecords();
        click(list, R.id.buttonReadCode);
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(4, scan.requestCode);
        assertEquals(ScanForResultActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "4006381333931"));
        assertEquals("4006381333931", field(list, R.id.searchEditText));
        assertEquals(2, rows(list).getCount());
        assertEquals("Pencil", ((StockItem) rows(list).getItemAtPosition(1)).getName());
    }

    @Test
    public void newRecordIsSavedFromTheForm() {
        BarcodeDetailActivity detail = openDetail(openRecords(), -1);
        assertTrue(shown(detail, R.id.buttonSave) && shown(detail, R.id.buttonCancel));
        assertFalse(shown(detail, R.id.buttonEdit) || shown(detail, R.id.buttonDelete));
        type(detail, R.id.editCode, "  ");
        click(detail, R.id.buttonSave);
        assertEquals(text(R.string.saveInvalidInput), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store().countResults());
        type(detail, R.id.editCode, " 4006381333931 ");
        type(detail, R.id.editNote, "Pencil");
        type(detail, R.id.editNote2, "HB, box of 12");
        type(detail, R.id.editPrice, "12,5");
        type(detail, R.id.editBuyingPrice, "7.25");
        click(detail, R.id.buttonSave);
        assertEquals(text(R.string.saveSuccessMessage), ShadowToast.getTextOfLatestToast());
        StockItem saved = store().findByCode("4006381333931");
        assertEquals("Pencil", saved.getName());
        assertEquals("HB, box of 12", saved.getNote2());
        assertEquals(1250, (int) saved.getPrice());
        assertEquals(725, (int) saved.getAlis());
        assertFalse(detail.findViewById(R.id.editCode).isFocusable());
        assertTrue(shown(detail, R.id.buttonEdit) && !shown(detail, R.id.buttonSave));
    }

    @Test
    public void editUpdatesAndCancelRestores() {
        StockItem item = stored("ABC-1", "Red Paper");
        BarcodeDetailActivity detail = openDetail(openRecords(), 1);
        assertEquals("Red Paper", field(detail, R.id.editNote));
        click(detail, R.id.buttonEdit);
        assertTrue(shown(detail, R.id.buttonDelete) && shown(detail, R.id.buttonUpdate) && shown(detail, R.id.buttonCancel));
        assertTrue(detail.findViewById(R.id.editNote).isFocusable());
        type(detail, R.id.editNote, "Blue Paper");
        type(detail, R.id.editPrice, "3.10");
        click(detail, R.id.buttonUpdate);
        assertEquals(text(R.string.updateSuccessMessage), ShadowToast.getTextOfLatestToast());
        StockItem updated = store().findById(item.getId());
        assertEquals("Blue Paper", updated.getName());
        assertEquals(310, (int) updated.getPrice());
        click(detail, R.id.buttonEdit);
        type(detail, R.id.editNote, "scribble");
        click(detail, R.id.buttonCancel);
        assertEquals("Blue Paper", field(detail, R.id.editNote));
        assertFalse(detail.findViewById(R.id.editNote).isFocusable());
        assertEquals("Blue Paper", store().findById(item.getId()).getName());
    }

    @Test
    public void deleteRemovesRecordAndMovementsAndCloses() {
        StockItem item = stored("ABC-1", "Red Paper");
        HistoryEntry move = new HistoryEntry();
        move.setResultCode("ABC-1");
        move.setType(MovementType.GIRIS);
        move.setAmount(5);
        move.setDate(new Date());
        store().addMovement(move);
        BarcodeDetailActivity detail = openDetail(openRecords(), 1);
        click(detail, R.id.buttonEdit);
        click(detail, R.id.buttonDelete);
        assertEquals(text(R.string.deleteSuccessMessage), ShadowToast.getTextOfLatestToast());
        assertNull(store().findById(item.getId()));
        assertTrue(store().findMovementsByCode("ABC-1").isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pickedImageIsScaledStoredAndZoomed() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues picture = new android.content.ContentValues();
        picture.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
        picture.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        android.database.Cursor row = resolver.query(uri, new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        file.getParentFile().mkdirs();
        try (java.io.OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BarcodeDetailActivity detail = openDetail(openRecords(), -1);
        click(detail, R.id.buttonSelectImage);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ImageButton image = detail.findViewById(R.id.editImage);
        Bitmap shownBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(200, shownBitmap.getWidth());
        assertEquals(100, shownBitmap.getHeight());
        type(detail, R.id.editCode, "IMG-1");
        click(detail, R.id.buttonSave);
        assertEquals(200, store().findWithImageByCode("IMG-1").getImage().getWidth());
        assertEquals(text(R.string.zoomImage), ((Button) detail.findViewById(R.id.buttonRemoveImage)).getText().toString());
        click(detail, R.id.buttonRemoveImage);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.iv_preview_image) != null);
        click(detail, R.id.buttonEdit);
        click(detail, R.id.buttonRemoveImage);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        click(detail, R.id.buttonUpdate);
        assertNull(store().findWithImageByCode("IMG-1").getImage());
    }

    @Test
    public void webButtonOpensCodeAsLink() {
        BarcodeDetailActivity detail = openDetail(openRecords(), -1);
        click(detail, R.id.buttonOpenWeb);
        assertEquals(text(R.string.emptyUrl), ShadowToast.getTextOfLatestToast());
        type(detail, R.id.editCode, "www.example.com/item");
        click(detail, R.id.buttonOpenWeb);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/item", web.getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-land")
    public void twoPaneShowsRecordBesideList() {
        StockItem item = stored("ABC-1", "Red Paper");
        item.setImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        store().update(item);
        BarcodeListActivity list = openRecords();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing() && tip.findViewById(R.id.crudHelpShowTipAgain) != null);
        ListView lv = rows(list);
        lv.performItemClick(null, 1, 0);
        assertEquals("ABC-1", field(list, R.id.editCode));
        assertEquals(40, ((BitmapDrawable) ((ImageButton) list.findViewById(R.id.editImage)).getDrawable()).getBitmap().getWidth());
        click(list, R.id.buttonEdit);
        type(list, R.id.editNote, "Blue Paper");
        click(list, R.id.buttonUpdate);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Blue Paper", ((android.widget.TextView) row.findViewById(R.id.value)).getText().toString());
        assertEquals(40, store().findById(item.getId()).getImage().getWidth());
        click(list, R.id.buttonNewRecord);
        type(list, R.id.editCode, "NEW-2");
        click(list, R.id.buttonSave);
        assertEquals(3, lv.getCount());
        assertEquals("NEW-2", ((StockItem) lv.getItemAtPosition(2)).getCode());
        click(list, R.id.buttonEdit);
        click(list, R.id.buttonDelete);
        assertEquals(2, lv.getCount());
        assertNull(store().findByCode("NEW-2"));
        assertFalse(list.isFinishing());
        Intent again = list.getIntent();
        start(BarcodeListActivity.class, again);
        Dialog tip2 = ShadowDialog.getLatestDialog();
        assertNotSame(tip, tip2);
        tip2.findViewById(R.id.crudHelpShowTipAgain).performClick();
        start(BarcodeListActivity.class, again);
        assertSame(tip2, ShadowDialog.getLatestDialog());
    }
}

/*
 * Seeds a ResultStore with stock items and movements, opens the stock screens the way the
 * dashboard does, and checks both what they show and what the store then holds. A dashboard cell
 * click yields an intent whose target class is asserted before the screen is built from it. The
 * detail screen comes from the stock list's first row, and the history screen from the detail
 * screen's button. Helpers fill and confirm alert dialogs, read rows straight from list adapters
 * and idle the main looper. Dates are built as local midnights plus minutes.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import app.db.ResultStore;
import app.model.*;

import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The stock screens, started from the dashboard as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own store, opened by the
     * initializer below before the test body runs.
     */
    private final ResultStore store = new ResultStore(RuntimeEnvironment.getApplication());
    private final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
    { store.open(); }

    /**
     * Every item gets price 250 and buying price 120, shown on screen as 2.5 and 1.2; the inserted
     * item is returned so its id can be used.
     */
    private StockItem item(String code, String name, int stock, int in, int out) {
        StockItem s = new StockItem();
        s.setCode(code); s.setName(name); s.setStock(stock); s.setTotalIn(in); s.setTotalOut(out);
        s.setPrice(250); s.setBuyingPrice(120);
        return store.insert(s);
    }

    private void move(String code, MovementType type, int amount, String note, Date date) {
        HistoryEntry e = new HistoryEntry();
        e.setResultCode(code); e.setType(type); e.setAmount(amount); e.setNote(note); e.setDate(date);
        store.addMovement(e);
    }

    private void in(String note, Date at) {
        move("P-1", MovementType.GIRIS, 1, note, at);
    }

    /**
     * Reads the item again by id and gives stock, total in and total out, e.g. "9 5 0".
     */
    private String stored(StockItem s) {
        s = store.findById(s.getId());
        return s.getStock() + " " + s.getTotalIn() + " " + s.getTotalOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Each call builds a fresh home screen; cell 2 gives the stock list and cell 5 the movements
     * screen, checked against the expected class.
     */
    private static <T extends Activity> ActivityController<T> dashboard(int cell, Class<T> screen) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, cell, cell);
        Intent i = next(home);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup();
    }

    /** Stock list, first row tapped: the stock detail screen. */
    private static StokYonetimiActivity detail() {
        StokListActivity list = dashboard(2, StokListActivity.class).get();
        ((ListView) list.findViewById(R.id.stokListView)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(StokYonetimiActivity.class, next(list)).setup().get();
    }

    private static IslemGecmisiActivity history(StokYonetimiActivity d) {
        click(d, R.id.btnStokIslemGecmisi);
        return Robolectric.buildActivity(IslemGecmisiActivity.class, next(d)).setup().get();
    }

    private static String text(Object root, int... ids) {
        // An activity is searched from its decor view, so activities, dialogs' views and rows all
        // work as roots; texts are joined with single spaces, e.g. code, name and stock give "P-1
        // Pen 5".
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    private static View row(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        // The row is built from the adapter with no view to reuse, so it reflects the data even if
        // the list was never laid out.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static int rows(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    private static void set(View field, String text) {
        ((EditText) field).setText(text);
    }

    private static AlertDialog dialog(View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the movement dialog, picks today plus the days, saves. */
    private static void save(AlertDialog d, String amount, String note, int days) {
        // The date is that day's midnight; the picker takes a zero-based month, like Calendar's.
        Calendar c = day(days, 0);
        ((DatePicker) d.findViewById(R.id.stokDatePicker)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        set(d.findViewById(R.id.editStokHareketAdet), amount);
        set(d.findViewById(R.id.editStokHareketAciklama), note);
        ok(d);
    }

    private static AlertDialog again(AlertDialog first) {
        // A refused entry is followed by a new dialog; assertNotSame shows the old one was not
        // reused.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, d);
        return d;
    }

    private String movement() {
        // Only the first movement the store returns for P-1 is described, as type, amount, note
        // and day.
        HistoryEntry m = store.findMovementsByCode("P-1").get(0);
        return m.getType() + " " + m.getAmount() + " " + m.getNote() + " " + fmt.format(m.getDate());
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.gecmisTuruImg)).getDrawable()).getCreatedFromResId();
    }

    private static void cancel(IslemGecmisiActivity h, int pos, int radio) {
        // The radio picks the kind of cancel: radio_geriAl also undoes the movement's effect on
        // the item, while radio_sadeceSil only deletes the row, as the history test shows.
        AlertDialog d = dialog(row(h, R.id.gecmisListView, pos).findViewById(R.id.gecmisCancelButton));
        d.findViewById(radio).performClick();
        ok(d);
    }

    /** Today plus the days, at the minute of that day. */
    private static Calendar day(int days, int minute) {
        Calendar c = Calendar.getInstance();
        // Minute 720 is noon and 1439 is 23:59, the last minute of the day.
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, minute); c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return plus(c, days);
    }

    private static Calendar plus(Calendar c, int days) {
        // Works on a clone so the caller's Calendar, such as a week start used again, is not
        // moved.
        Calendar r = (Calendar) c.clone();
        r.add(Calendar.DAY_OF_MONTH, days);
        return r;
    }

    @Test
    public void stockListCountsFiltersScansAndOpensTheTappedItem() {
        item("P-1", "Pen", 5, 0, 0);
        StockItem book = item("B-2", "Book", 3, 0, 0);
        ActivityController<StokListActivity> c = dashboard(2, StokListActivity.class);
        StokListActivity list = c.get();
        assertEquals("2 records found", ShadowToast.getTextOfLatestToast());
        assertEquals("P-1 Pen 5", text(row(list, R.id.stokListView, 0), R.id.stokKodItemTv,
                R.id.stokUrunItemTv, R.id.stokAdetItemTv));
        EditText search = list.findViewById(R.id.stokSearchEditText);
        // An upper-case query still matches "Book" and not the code "B-2", so the name filter
        // ignores case.
        search.setText("BOO");
        assertEquals("Book", text(row(list, R.id.stokListView, 0), R.id.stokUrunItemTv));

        click(list, R.id.stokButtonReadCode);
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ScanForResultActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Pausing before the result and resuming after mirrors the screen coming back from the
        // scan; the returned code fills the search box and leaves one row.
        c.pause();
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "B-2"));
        c.resume();
        assertEquals("B-2 1", search.getText() + " " + rows(list, R.id.stokListView));

        ((ListView) list.findViewById(R.id.stokListView)).performItemClick(null, 0, 0);
        Intent open = next(list);
        assertEquals(StokYonetimiActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row is the filtered one, so the detail intent carries the book's id, not the
        // pen's.
        assertEquals((long) book.getId(), open.getLongExtra("item_id", -1));
    }

    @Test
    public void stockDetailShowsTheItemAndEditStoresNameAndPrices() {
        StockItem pen = item("P-1", "Pen", 5, 7, 2);
        // A 40 by 20 image, which the detail screen shows at width 140.
        pen.setImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        store.update(pen);
        StokYonetimiActivity d = detail();
        // Texts run: code, name, stock, price 250 as 2.5, buying price 120 as 1.2, total in, total
        // out.
        assertEquals("P-1 Pen 5 2.5 1.2 7 2", text(d, R.id.stokDetailTvCode, R.id.stokDetailTvItem,
                R.id.stokDetailTvAdet, R.id.stokDetailTvSatisFiyati, R.id.stokDetailTvBuyingPrice,
                R.id.stokDetailTvTotalInput, R.id.stokDetailTvTotalOutput));
        ImageView img = d.findViewById(R.id.stockImage);
        assertEquals(140, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        AlertDialog edit = dialog(d.findViewById(R.id.btnStokDuzenle));
        // The form's fields are reached through the root view of one of them.
        View form = edit.findViewById(R.id.editStokItem).getRootView();
        assertEquals("Pen 1.2 2.5", text(form, R.id.editStokItem, R.id.editStokAlis, R.id.editStokSatis));
        set(form.findViewById(R.id.editStokItem), "Blue pen");
        set(form.findViewById(R.id.editStokAlis), "1,5");
        set(form.findViewById(R.id.editStokSatis), "3.75");
        // The comma in "1,5" is read as a decimal point: it is stored as 150, and "3.75" as 375,
        // while stock and image stay as they were.
        ok(edit);
        assertEquals("Record updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Blue pen 3.75 1.5", text(d, R.id.stokDetailTvItem, R.id.stokDetailTvSatisFiyati,
                R.id.stokDetailTvBuyingPrice));
        StockItem s = store.findById(pen.getId());
        assertEquals("Blue pen 375 150 5 true", s.getName() + " " + s.getPrice() + " " + s.getBuyingPrice() + " "
                + s.getStock() + " " + (s.getImage() != null));
    }

    @Test
    public void stockInStoresAnIncomingMovementAndRaisesStock() {
        StockItem pen = item("P-1", "Pen", 5, 1, 0);
        StokYonetimiActivity d = detail();
        AlertDialog first = dialog(d.findViewById(R.id.btnStokGiris));
        // "x" is refused with a toast; the retry uses the dialog that replaces it.
        save(first, "x", "", 0);
        assertEquals("Enter a valid quantity.", ShadowToast.getTextOfLatestToast());
        save(again(first), "4", "delivery", 0);
        assertEquals("Record saved.", ShadowToast.getTextOfLatestToast());
        // Stock 5 + 4 = 9 and total in 1 + 4 = 5; total out stays 0.
        assertEquals("9 5", text(d, R.id.stokDetailTvAdet, R.id.stokDetailTvTotalInput));
        assertEquals("9 5 0", stored(pen));
        assertEquals("GIRIS 4 delivery " + fmt.format(new Date()), movement());
    }

    @Test
    public void stockOutRefusesMoreThanTheStockThenLowersIt() {
        StockItem pen = item("P-1", "Pen", 5, 5, 1);
        StokYonetimiActivity d = detail();
        AlertDialog first = dialog(d.findViewById(R.id.btnStokCikis));
        // 6 is more than the stock of 5, so it is refused and the toast names the stock.
        save(first, "6", "", 0);
        assertEquals("The quantity is more than the stock (5).", ShadowToast.getTextOfLatestToast());
        save(again(first), "2", "sold", 0);
        // Stock 5 - 2 = 3 and total out 1 + 2 = 3; total in stays 5.
        assertEquals("3 3", text(d, R.id.stokDetailTvAdet, R.id.stokDetailTvTotalOutput));
        assertEquals("3 5 3", stored(pen));
        assertEquals("CIKIS 2 sold " + fmt.format(new Date()), movement());
    }

    @Test
    public void historyListsTheItemsMovementsAndCancelsThem() {
        StockItem pen = item("P-1", "Pen", 7, 4, 2);
        item("B-2", "Book", 1, 1, 0);
        Date now = new Date();
        move("P-1", MovementType.GIRIS, 4, "in", now);
        move("P-1", MovementType.CIKIS, 2, "out", now);
        move("B-2", MovementType.GIRIS, 1, "other", now);
        IslemGecmisiActivity h = history(detail());
        // The header shows name and code, and only P-1's two movements are listed, not B-2's.
        assertEquals("Pen P-1 2", text(h, R.id.gecmisTvItem, R.id.gecmisTvCode) + " " + rows(h, R.id.gecmisListView));
        View row = row(h, R.id.gecmisListView, 0);
        assertEquals("4 in " + fmt.format(now), text(row, R.id.gecmisItemAdetTv, R.id.gecmisItemAciklamaTv,
                R.id.gecmisItemTarihTv));
        assertEquals(R.drawable.stock_in, icon(row));

        // Undoing the incoming 4: stock 7 - 4 = 3, total in 4 - 4 = 0, total out stays 2, one row
        // left.
        cancel(h, 0, R.id.radio_geriAl);
        assertEquals("Record deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("3 0 2 1", stored(pen) + " " + rows(h, R.id.gecmisListView));
        // Deleting only the remaining stock-out leaves the counts at 3 0 2 and no rows.
        cancel(h, 0, R.id.radio_sadeceSil);
        assertEquals("3 0 2 0", stored(pen) + " " + rows(h, R.id.gecmisListView));
    }

    /** Several movements on one screen add up; undoing a stock out gives back stock and total out. */
    @Test
    public void movementArithmeticAddsUpAndUndoes() {
        StockItem pen = item("P-1", "Pen", 5, 1, 0);
        StokYonetimiActivity d = detail();
        // Incoming 4 dated three days back: stock 5 + 4 = 9, total in 1 + 4 = 5.
        save(dialog(d.findViewById(R.id.btnStokGiris)), "4", "old", -3);
        // An empty amount is refused like a non-number; the dialog that follows takes the retry.
        save(dialog(d.findViewById(R.id.btnStokCikis)), "", "", 0);
        assertEquals("Enter a valid quantity.", ShadowToast.getTextOfLatestToast());
        // Taking out all 9 brings stock to 0 and total out to 9.
        save(ShadowAlertDialog.getLatestAlertDialog(), "9", "all", 0);
        assertEquals("0 5 9", stored(pen));
        assertEquals("0 5 9", text(d, R.id.stokDetailTvAdet, R.id.stokDetailTvTotalInput,
                R.id.stokDetailTvTotalOutput));
        // The first movement returned is the back-dated one, carrying the picked day, not today.
        assertEquals("GIRIS 4 old " + fmt.format(day(-3, 0).getTime()), movement());
        IslemGecmisiActivity h = history(d);
        // Row 1 is the stock-out; undoing it gives back 9 stock and lowers total out from 9 to 0.
        assertEquals(R.drawable.stok_out, icon(row(h, R.id.gecmisListView, 1)));
        cancel(h, 1, R.id.radio_geriAl);
        assertEquals("9 5 0", stored(pen));
    }

    /** The screen shows the range from..to (whole days) and exactly the movements inside it. */
    private void assertRange(Activity m, Calendar from, Calendar to) {
        assertEquals(fmt.format(from.getTime()) + " - " + fmt.format(to.getTime()), text(m, R.id.hareketTarihTv));
        String want = "";
        // Every movement between the epoch and a far-future end is read; one counts if it is at or
        // after from's midnight and before the midnight after to, so the whole of the to day is
        // included.
        for (HistoryEntry e : store.findMovementsBetween(new Date(0), new Date(Long.MAX_VALUE / 2))) {
            if (!e.getDate().before(from.getTime()) && e.getDate().before(plus(to, 1).getTime())) want += e.getNote() + ";";
        }
        String got = "";
        for (int i = 0; i < rows(m, R.id.hareketListView); i++) {
            got += text(row(m, R.id.hareketListView, i), R.id.hareketItemAciklamaTv) + ";";
        }
        assertEquals(want, got);
    }

    private static Calendar monthEnd(Calendar c) {
        Calendar r = (Calendar) c.clone();
        // getActualMaximum gives the month's real length, e.g. 29 for February in a leap year.
        r.set(Calendar.DAY_OF_MONTH, r.getActualMaximum(Calendar.DAY_OF_MONTH));
        return r;
    }

    /**
     * Position 1 is the week view and 2 the month view; the screen opens in the day view.
     */
    private static void select(Activity m, int period) {
        ((Spinner) m.findViewById(R.id.tarihSpinner)).setSelection(period);
        idle();
    }

    private static void click(Activity a, int button) {
        a.findViewById(button).performClick();
    }

    @Test
    public void movementsShowTodayWeekAndMonthAndStepBackAndForth() {
        item("P-1", "Pen", 0, 0, 0);
        item("B-2", "Book", 0, 0, 0);
        // Today: a Pen in and a Book out; yesterday at noon: y; first of next month at noon: n.
        in("a", new Date());
        move("B-2", MovementType.CIKIS, 1, "b", new Date());
        in("y", day(-1, 720).getTime());
        Calendar nextMonth = day(0, 0);
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        // 43200000 ms is 12 hours, so n falls at noon on the first of next month.
        in("n", new Date(nextMonth.getTimeInMillis() + 43200000L));
        StokHareketleriActivity m = dashboard(5, StokHareketleriActivity.class).get();
        idle();
        assertRange(m, day(0, 0), day(0, 0));
        assertEquals("Pen - a", text(row(m, R.id.hareketListView, 0), R.id.hareketItemAciklamaTv));
        // Previous steps one day back, to yesterday's y; next comes back to today.
        click(m, R.id.btnPreviousRapor);
        assertRange(m, day(-1, 0), day(-1, 0));
        click(m, R.id.btnNextRapor);
        assertRange(m, day(0, 0), day(0, 0));

        select(m, 1);
        // Walks back to the locale's first day of the week; next then moves the range by seven
        // days.
        Calendar week = day(0, 0);
        while (week.get(Calendar.DAY_OF_WEEK) != week.getFirstDayOfWeek()) week.add(Calendar.DAY_OF_MONTH, -1);
        assertRange(m, week, plus(week, 6));
        click(m, R.id.btnNextRapor);
        assertRange(m, plus(week, 7), plus(week, 13));

        select(m, 2);
        Calendar first = day(0, 0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The month view runs from the 1st to the month's last day; next reaches the month holding
        // n.
        assertRange(m, first, monthEnd(first));
        click(m, R.id.btnNextRapor);
        assertRange(m, nextMonth, monthEnd(nextMonth));
    }

    /** Day bounds are midnight to midnight; months step over every month length to its last day. */
    @Test
    public void rangesHoldWholeDaysAndWholeMonths() {
        item("P-1", "Pen", 0, 0, 0);
        // One minute either side of today's bounds: 23:59 yesterday, 00:00 and 23:59 today, 00:01
        // tomorrow; only the two today entries may show.
        in("yesterday-late", day(-1, 1439).getTime());
        in("today-early", day(0, 0).getTime());
        in("today-late", day(0, 1439).getTime());
        in("tomorrow-early", day(1, 1).getTime());
        StokHareketleriActivity m = dashboard(5, StokHareketleriActivity.class).get();
        idle();
        assertRange(m, day(0, 0), day(0, 0));
        select(m, 2);
        Calendar month = day(0, 0);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Twelve steps forward then fourteen back, ending two months before the start, so months
        // of 28 to 31 days are all crossed and each must end on its last day.
        for (int step = 0; step < 26; step++) {
            boolean back = step >= 12;
            click(m, back ? R.id.btnPreviousRapor : R.id.btnNextRapor);
            month.add(Calendar.MONTH, back ? -1 : 1);
            assertRange(m, month, monthEnd(month));
        }
    }
}

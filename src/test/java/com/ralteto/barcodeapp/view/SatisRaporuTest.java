/*
 * Checks the sales report opened from dashboard cell 6 against CIKIS movements written straight
 * into the store, with sale and purchase totals in hundredths. For example, 1250 and 725 show as
 * "12.5 7.25 5.25", the last figure being sales minus purchases. One test walks spinner positions
 * 0 to 3 and the previous and next buttons; the other checks that getTotalsBetween includes both
 * ends and that the previous-month step covers a whole month. Movements are written and the store
 * closed before the screen opens.
 */
package com.ralteto.barcodeapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.*;
import app.db.ResultStore;
import app.model.*;
import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The sales report (dashboard cell 6) on movements stored as the checkout stores them. */
@RunWith(RobolectricTestRunner.class)
public class SatisRaporuTest {

    /**
     * Today's date moved back by daysAgo days, with the hour set to 12; minutes, seconds and
     * milliseconds keep their current values.
     */
    private static Calendar noon(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    /**
     * Every movement uses code "A1" and type CIKIS; only the date and the two totals vary.
     */
    private static void sale(ResultStore store, Calendar when, int saleTotal, int purchaseTotal) {
        HistoryEntry e = new HistoryEntry();
        e.setResultCode("A1");
        e.setType(MovementType.CIKIS);
        e.setDate(when.getTime());
        e.setSaleTotal(saleTotal);
        e.setPurchaseTotal(purchaseTotal);
        store.addMovement(e);
    }

    private static ResultStore store() {
        ResultStore store = new ResultStore(RuntimeEnvironment.getApplication());
        store.open();
        return store;
    }

    /**
     * Returns the controller so the test can tear the screen down; idling lets posted report work
     * fill the text views.
     */
    private static ActivityController<SatisRaporuActivity> open() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.dashboard_grid)).performItemClick(null, 6, 6);
        ActivityController<SatisRaporuActivity> c = Robolectric.buildActivity(
                SatisRaporuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Presses a button (id) or picks a spinner position, then reads sales, purchases and net. */
    private static String after(SatisRaporuActivity a, int buttonOrPosition) {
        // Values under 4 are spinner positions 0 to 3; anything else is taken as a view id and
        // clicked.
        if (buttonOrPosition < 4) {
            ((Spinner) a.findViewById(R.id.tarihSpinner)).setSelection(buttonOrPosition);
        } else {
            a.findViewById(buttonOrPosition).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Gives "sales purchases net" joined by single spaces; an empty period reads "No data No
        // data -".
        return ((TextView) a.findViewById(R.id.toplamSatisTv)).getText() + " "
                + ((TextView) a.findViewById(R.id.toplamAlisTv)).getText() + " "
                + ((TextView) a.findViewById(R.id.netKarTv)).getText();
    }

    @Test
    public void reportShowsSalesPurchasesAndNetPerPeriod() {
        ResultStore store = store();
        Calendar lastWeek = noon(7);
        Calendar midnight = noon(0);
        // Today's sale sits exactly at midnight, so position 0 must count its start instant: "12.5
        // 7.25 5.25". Previous then finds nothing, and next comes back to today.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        sale(store, midnight, 1250, 725);
        sale(store, lastWeek, 300, 100);
        // The sale from 400 days ago appears only under position 3, whose sums include all three:
        // 12.5+3+100 = 115.5 and 7.25+1+50 = 58.25.
        sale(store, noon(400), 10000, 5000);
        store.close();

        ActivityController<SatisRaporuActivity> c = open();
        SatisRaporuActivity a = c.get();
        assertEquals("12.5 7.25 5.25", after(a, 0));
        assertEquals("No data No data -", after(a, R.id.btnPreviousRapor));
        assertEquals("12.5 7.25 5.25", after(a, R.id.btnNextRapor));
        assertEquals("12.5 7.25 5.25", after(a, 1));
        // Position 1's previous period holds only the sale from seven days ago: 300/100 reads "3 1
        // 2".
        assertEquals("3 1 2", after(a, R.id.btnPreviousRapor));
        // Position 2 counts last week's sale only when it falls in the current month, so the
        // expected text depends on today's date.
        boolean sameMonth = lastWeek.get(Calendar.MONTH) == noon(0).get(Calendar.MONTH);
        assertEquals(sameMonth ? "15.5 8.25 7.25" : "12.5 7.25 5.25", after(a, 2));
        assertEquals("115.5 58.25 57.25", after(a, 3));
        c.pause().stop().destroy();
    }

    @Test
    public void rangesHoldTheirEndsAndPreviousMonthIsTheWholeMonth() {
        ResultStore store = store();
        // first is the 1st of this month at noon; the other two are the last and first days of the
        // previous month, also at noon.
        Calendar first = noon(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastOfPrevious = (Calendar) first.clone();
        lastOfPrevious.add(Calendar.DATE, -1);
        Calendar firstOfPrevious = (Calendar) lastOfPrevious.clone();
        firstOfPrevious.set(Calendar.DAY_OF_MONTH, 1);
        sale(store, first, 1, 2);
        sale(store, lastOfPrevious, 10, 20);
        sale(store, firstOfPrevious, 100, 200);
        long t = first.getTimeInMillis();
        // A range ending exactly at t still includes the sale at t, and one starting at t does
        // too. A range with no sale gives null rather than zero totals.
        Totals both = store.getTotalsBetween(new Date(t - 1), new Date(t));
        assertEquals("0.01 0.02", both.getTotalSales() + " " + both.getTotalPurchase());
        assertEquals("0.01", store.getTotalsBetween(new Date(t), new Date(t + 1)).getTotalSales().toString());
        assertNull(store.getTotalsBetween(new Date(t + 1), new Date(t + 9)));
        store.close();

        ActivityController<SatisRaporuActivity> c = open();
        after(c.get(), 2);
        // From position 2, previous covers both sales of the previous month: 10+100 = 110 and
        // 20+200 = 220 read as "1.1 2.2 -1.1". The current-month sale is excluded.
        assertEquals("1.1 2.2 -1.1", after(c.get(), R.id.btnPreviousRapor));
        c.pause().stop().destroy();
    }
}

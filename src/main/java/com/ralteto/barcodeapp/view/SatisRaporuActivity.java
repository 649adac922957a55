/*
 * Shows sales, purchase and net totals for a chosen period. The spinner picks today, this week,
 * this month or all time. Each choice computes a range, shows it in dd.MM.yyyy form, stores it in
 * startDate and endDate, and posts a ReportRangeEvent on MediatorBus. The previous and next buttons
 * shift that stored range by a day, a week or a month, depending on the spinner position, and post
 * again. showTotals is the public method that displays the figures for a range.
 */
package com.ralteto.barcodeapp.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.ResultStore;
import app.events.MediatorBus;
import app.model.Totals;
import app.stock.domain.calc.ReportRangeEvent;

import com.ralteto.barcodeapp.presenter.SatisRaporuPresenter;
import com.ralteto.barcodeapppro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SatisRaporuActivity extends AppCompatActivity {

    private ResultStore database;
    private SatisRaporuPresenter presenter;
    private Spinner periodSpinner;
    /**
     * Set only by showDateRange and the shift methods, and null until the spinner first selects a
     * period; choosing "all" leaves them unchanged.
     */
    private Date startDate, endDate;
    private SimpleDateFormat dateFormat;
    private TextView dateRangeText, totalSalesText, totalPurchaseText,
            netProfitText;

    private void showDateRange(Date start, Date end) {
        startDate = start;
        endDate = end;
        String result = dateFormat.format(start) + " - " + dateFormat.format(end);
        dateRangeText.setText(result);
    }

    /**
     * Sets the current time to 00:00:00.000.
     */
    private Calendar startOfDay() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        return rightNow;
    }

    /**
     * Moves the current time to 23:59:59.999, so the range covers the whole day.
     */
    private Calendar endOfDay() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.MINUTE, 59);
        rightNow.set(Calendar.SECOND, 59);
        rightNow.set(Calendar.MILLISECOND, 999);
        rightNow.set(Calendar.HOUR_OF_DAY, 23);
        return rightNow;
    }

    /**
     * Positions 0 and 1 move both ends by 1 or 7 days; every other position moves them by a month.
     * The end is then pinned to the last day of its month: a range ending on the 28th of a 28-day
     * month moves to the 28th of a 31-day month, and the pin makes it the 31st.
     */
    private void showNextPeriod() {
        int type = periodSpinner.getSelectedItemPosition();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        if (type == 0) {
            start.add(Calendar.DATE, 1);
            end.add(Calendar.DATE, 1);
        } else if (type == 1) {
            start.add(Calendar.DATE, 7);
            end.add(Calendar.DATE, 7);
        } else {
            start.add(Calendar.MONTH, 1);
            end.add(Calendar.MONTH, 1);
            end.set(Calendar.DATE, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        startDate = start.getTime();
        endDate = end.getTime();
        showDateRange(startDate, endDate);
        MediatorBus.instance.post(new ReportRangeEvent(startDate, endDate));
    }

    /**
     * The mirror of showNextPeriod. Going back one month from a range ending on the 28th of a
     * 28-day month lands on the 28th of a 31-day month, and the pin moves it to the 31st.
     */
    private void showPreviousPeriod() {
        int type = periodSpinner.getSelectedItemPosition();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        if (type == 0) {
            start.add(Calendar.DATE, -1);
            end.add(Calendar.DATE, -1);
        } else if (type == 1) {
            start.add(Calendar.DATE, -7);
            end.add(Calendar.DATE, -7);
        } else {
            start.add(Calendar.MONTH, -1);
            end.add(Calendar.MONTH, -1);
            end.set(Calendar.DATE, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        startDate = start.getTime();
        endDate = end.getTime();
        showDateRange(startDate, endDate);
        MediatorBus.instance.post(new ReportRangeEvent(startDate, endDate));
    }

    /**
     * Runs from day 1 at 00:00:00 to the month's actual last day at 23:59:59. The locals shadow
     * the fields, and showDateRange stores them.
     */
    private void showCurrentMonth() {
        Calendar start = startOfDay();
        start.set(Calendar.DAY_OF_MONTH, 1);
        Date startDate = start.getTime();
        Calendar end = endOfDay();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = end.getTime();
        showDateRange(startDate, endDate);
        MediatorBus.instance.post(new ReportRangeEvent(startDate, endDate));
    }

    /**
     * The event reads this.startDate, which showDateRange has just set to the same value as the
     * local.
     */
    private void showToday() {
        Date startDate = startOfDay().getTime();
        Date endDate = endOfDay().getTime();
        showDateRange(startDate, endDate);
        MediatorBus.instance.post(new ReportRangeEvent(this.startDate, endDate));
    }

    /**
     * The start moves to the calendar's locale-dependent first day of the week; the end moves to
     * that same weekday and then forward 6 days. With Monday first, a Thursday gives Monday
     * 00:00:00 to Sunday 23:59:59.
     */
    private void showCurrentWeek() {
        Calendar start = startOfDay();
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        Date startDate = start.getTime();
        Calendar end = endOfDay();
        end.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        end.add(Calendar.DATE, 6);
        Date endDate = end.getTime();
        showDateRange(startDate, endDate);
        MediatorBus.instance.post(new ReportRangeEvent(this.startDate, endDate));
    }

    /**
     * Posts a ReportRangeEvent built from true and no dates; the shown range and stored dates stay
     * as they were.
     */
    private void showAllPeriods() {
        MediatorBus.instance.post(new ReportRangeEvent(true));
    }

    /**
     * Each total shows its value, or the no-data text when it or totals is null. Net profit is
     * computed only when both are present, for example 150.00 minus 90.50 gives 59.50; otherwise
     * it shows "-".
     */
    public void showTotals(Totals totals) {
        String noData = getString(R.string.satisRaporuBulunamadi);
        boolean success = false;
        if (totals != null && totals.getTotalSales() != null) {
            totalSalesText.setText(totals.getTotalSales().toString());
            success = true;
        } else {
            totalSalesText.setText(noData);
        }

        if (totals != null && totals.getTotalPurchase() != null) {
            totalPurchaseText.setText(totals.getTotalPurchase().toString());
        } else {
            totalPurchaseText.setText(noData);
            success = false;
        }

        if (success) {
            BigDecimal net = totals.getTotalSales()
                                   .subtract(totals.getTotalPurchase());
            netProfitText.setText(net.toString());
        } else {
            netProfitText.setText("-");
        }
    }

    /**
     * The database and presenter are set up before the spinner. The selection listener is attached
     * before setSelection(0, true), so the initial selection computes today's range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satis_raporu_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new ResultStore(this);
        database.open();
        presenter = new SatisRaporuPresenter(this);
        presenter.setRepository(database);
        // Uses the device's default locale with the day.month.year pattern shown in the range
        // label.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        dateRangeText = findViewById(R.id.hareketTarihTv);
        periodSpinner = findViewById(R.id.tarihSpinner);
        ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter
                .createFromResource(this,
                        R.array.satisRaporuTarihSecenekleri,
                        android.R.layout.simple_spinner_item);

        periodSpinner.setAdapter(dateAdapter);
        periodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View
                            selectedItemView, int position, long id) {
                        if (position == 0) {
                            showToday();
                        } else if (position == 1) {
                            showCurrentWeek();
                        } else if (position == 2) {
                            showCurrentMonth();
                        } else {
                            showAllPeriods();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
        periodSpinner.setSelection(0, true);

        Button previous =
                findViewById(R.id.btnPreviousRapor);
        Button next = findViewById(R.id.btnNextRapor);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousPeriod();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextPeriod();
            }
        });

        totalPurchaseText = findViewById(R.id.toplamAlisTv);
        totalSalesText = findViewById(R.id.toplamSatisTv);
        netProfitText = findViewById(R.id.netKarTv);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Paired with onResume, which reopens the database and registers the presenter again.
     */
    @Override
    public void onPause() {
        database.close();
        MediatorBus.instance.unregister(presenter);
        super.onPause();
    }


    @Override
    public void onResume() {
        database.open();
        MediatorBus.instance.register(presenter);
        super.onResume();
    }
}

/*
 * Lists stock movements for a day, a week or a month and lets the user step back and forward one
 * period at a time. The spinner position picks the kind of period and calls a show*Range method,
 * which computes the current period. Previous and Next shift the stored startDate and endDate by
 * the same kind of period. Each path ends in showRange, which remembers and displays the dates,
 * and showMovements, which refills the list from ResultStore. The store is opened in onCreate,
 * closed in onPause and reopened in onResume.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.ResultStore;
import app.model.HistoryEntry;
import app.tools.StockMovementAdapter;

import com.ralteto.barcodeapppro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StokHareketleriActivity extends AppCompatActivity {
	private SimpleDateFormat dateFormat;
	private TextView rangeText;
	/**
	 * Set by showRange and read by the previous and next buttons, which shift from these values;
	 * they stay null until a first range is shown.
	 */
	private Date startDate;
	private Date endDate;
	private StockMovementAdapter adapter;
	private Spinner periodSpinner;

	private ResultStore database;

	/**
	 * Stores the range as the base for the next shift, then displays it as "start - end" using
	 * dateFormat.
	 */
	private void showRange(Date start, Date end) {
		this.startDate = start;
		this.endDate = end;
		String dateText = dateFormat.format(start) + " - " + dateFormat.format(end);
		rangeText.setText(dateText);
	}

	private void showMovements(List<HistoryEntry> entities) {
		// Clearing first makes the list hold only the new period's entries; an empty result leaves
		// the list empty.
		adapter.clear();
		
		for (HistoryEntry o : entities) {
			adapter.add(o);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Today at 00:00:00.000 in the default time zone.
	 */
	private Calendar getStartOfDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return cal;
	}

	/**
	 * Today at 23:59:59.999, so a range ending here includes the whole last day.
	 */
	private Calendar getEndOfDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		return cal;
	}

	private void showNextPeriod() {
		int selected = periodSpinner.getSelectedItemPosition();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		// Position 0 is a day, 1 a week and any other position a month, matching onItemSelected.
		if (selected == 0) {
			startCal.add(Calendar.DAY_OF_MONTH, 1);
			endCal.add(Calendar.DAY_OF_MONTH, 1);
		} else if (selected == 1) {
			startCal.add(Calendar.DAY_OF_MONTH, 7);
			endCal.add(Calendar.DAY_OF_MONTH, 7);
		} else {
			startCal.add(Calendar.MONTH, 1);
			endCal.add(Calendar.MONTH, 1);
			// Adding a month clamps the day of the month, so the end is reset to the month's last
			// day. From Jan 1 to Jan 31, the next step gives Feb 1 to Feb 28 (or 29). From there
			// it gives Mar 1 and Mar 28, which becomes Mar 31.
			endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}

		startDate = startCal.getTime();
		endDate = endCal.getTime();
		showRange(startDate, endDate);
		showMovements(database.findMovementsBetween(startDate, endDate));
	}

	private void showPreviousPeriod() {
		int selected = periodSpinner.getSelectedItemPosition();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		if (selected == 0) {
			startCal.add(Calendar.DAY_OF_MONTH, -1);
			endCal.add(Calendar.DAY_OF_MONTH, -1);
		} else if (selected == 1) {
			startCal.add(Calendar.DAY_OF_MONTH, -7);
			endCal.add(Calendar.DAY_OF_MONTH, -7);
		} else {
			startCal.add(Calendar.MONTH, -1);
			endCal.add(Calendar.MONTH, -1);
			// Same reset going back: Mar 1 to Mar 31 becomes Feb 1 to Feb 28 (or 29) rather than
			// ending on a clamped day.
			endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		startDate = startCal.getTime();
		endDate = endCal.getTime();
		showRange(startDate, endDate);
		showMovements(database.findMovementsBetween(startDate, endDate));
	}

	private void showMonthRange() {
		Calendar startTime = getStartOfDay();
		// Runs from the first day of the current month at midnight to the last millisecond of its
		// last day; getActualMaximum covers months of 28, 29, 30 and 31 days.
		startTime.set(Calendar.DAY_OF_MONTH, 1);
		Date start = startTime.getTime();
		Calendar endTime = getEndOfDay();
		endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
		Date end = endTime.getTime();
		showRange(start, end);
		showMovements(database.findMovementsBetween(start, end));
	}

	private void showDayRange() {
		Calendar startTime = getStartOfDay();
		Date start = startTime.getTime();
		Date end = getEndOfDay().getTime();
		showRange(start, end);
		showMovements(database.findMovementsBetween(start, end));
	}

	private void showWeekRange() {
		Calendar startTime = getStartOfDay();
		// Moves to the locale's first day of the week within the same week. Where Monday comes
		// first, a Wednesday gives Monday 00:00, and adding six days below gives Sunday
		// 23:59:59.999.
		startTime.set(Calendar.DAY_OF_WEEK, startTime.getFirstDayOfWeek());
		Date start = startTime.getTime();
		Calendar endTime = getEndOfDay();
		// Uses the same first day as the start, so the end lands exactly six days after it.
		endTime.set(Calendar.DAY_OF_WEEK, startTime.getFirstDayOfWeek());
		endTime.add(Calendar.DAY_OF_MONTH, 6);
		Date end = endTime.getTime();
		showRange(start, end);
		showMovements(database.findMovementsBetween(start, end));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stok_hareketleri_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		database = new ResultStore(this);
		database.open();

		// Two-digit day and month and four-digit year, separated by dots.
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		rangeText = findViewById(R.id.hareketTarihTv);

		ListView listview = findViewById(R.id.hareketListView);
		// Starts empty; showMovements fills it once a period is picked.
		adapter = new StockMovementAdapter(this, new ArrayList<HistoryEntry>());
		listview.setAdapter(adapter);

		periodSpinner = findViewById(R.id.tarihSpinner);

		ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter.createFromResource(this, R.array.tarihSecenekleri, android.R.layout.simple_spinner_item);

		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		periodSpinner.setAdapter(periodAdapter);
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> view, View arg1, int pos, long arg3) {
				if (pos == 0) {
					showDayRange();
				} else if (pos == 1) {
					showWeekRange();
				} else {
					showMonthRange();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The listener is set before this, so selecting position 0 runs showDayRange, which sets
		// the startDate and endDate that the previous and next buttons shift.
		periodSpinner.setSelection(0, true);

		Button btnPrevious = findViewById(R.id.btnPreviousRapor);
		Button btnNext = findViewById(R.id.btnNextRapor);

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousPeriod();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextPeriod();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super. onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Closed here and reopened in onResume, so queries run only while the activity is resumed.
		database.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		database.open();
		super.onResume();
	}

}

/*
 * Lists all stock items with a search field that filters the list as the user types, and lets the
 * user fill that field by scanning a code in ScanForResultActivity. Tapping a row posts a
 * StokSelectEvent on MediatorBus. The StokListPresenter, which is given the store, is registered
 * on the bus only while the activity is resumed. onResume reloads every item from ResultStore and
 * reapplies the current search text, so changes made on other screens show up on return.
 */
package com.ralteto.barcodeapp.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.events.MediatorBus;
import app.util.ViewUtils;
import app.shared.stock.events.StokSelectEvent;
import app.db.ResultStore;
import app.model.StockItem;
import app.tools.StockListAdapter;

import com.ralteto.barcodeapp.presenter.StokListPresenter;
import com.ralteto.barcodeapppro.R;

import java.util.List;

public class StokListActivity extends AppCompatActivity {
	// region Variables
	private StokListPresenter presenter;
	private ResultStore database;
	private List<StockItem> stokItems;
	private StockListAdapter adapter;
	private EditText searchField;
	// endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the scan started from the read code button
		if (requestCode == 4 && resultCode == RESULT_OK) {
			// Get the scan result
			String qrCode = data.getStringExtra("scanResult");
			// data must not be null here. Setting the text fires the TextWatcher below, which
			// filters the list by the scanned value.
			searchField.setText(qrCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stok_list_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// create presenter
		presenter = new StokListPresenter(this);

		// setup database
		database = new ResultStore(this);
		database.open();
		presenter.setRepository(database);

		searchField = findViewById(R.id.stokSearchEditText);

		// Loaded here for the first count toast and the adapter; onResume reloads it on every
		// return.
		stokItems = database.findAll();
		adapter = new StockListAdapter(this, stokItems);

		ListView listview = findViewById(R.id.stokListView);
		listview.setAdapter(adapter);
		
		if (stokItems.isEmpty()) {
			ViewUtils.showLongToast(this, getString(R.string.stokBulunamadi));
		} else {
			// With three items, for example, the toast shows "3 " followed by the records-found
			// text.
			ViewUtils.showShortToast(this, stokItems.size() + " " + getString(R.string.adetKayitBulundu));
		}

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter == null) {
					return;
				}
				
				String query = s.toString();
				// Filters on every keystroke using the field's full current text.
				adapter.filterByQuery(query);
			}
		});

		Button readCodeButton = findViewById(R.id.stokButtonReadCode);
		readCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent barcodeScannerActivity = new Intent(StokListActivity.this, ScanForResultActivity.class);
				// Request code 4 lets onActivityResult tell this scan's result apart.
				StokListActivity.this.startActivityForResult(barcodeScannerActivity, 4);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Takes the item at the tapped position from the adapter view, so it is the item
				// the current filter shows there.
				StockItem item = (StockItem) adapter.getItemAtPosition(position);

				StokSelectEvent selectEvent = new StokSelectEvent(item);
				MediatorBus.instance.post(selectEvent);
			}
		});

		// Asks for focus on the list after setup.
		listview.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super. onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The store is closed and the presenter removed together, mirroring onResume.
		database.close();
		MediatorBus.instance.unregister(presenter);
		
		super.onPause();
	}

	@Override
	public void onResume() {
		database.open();
		MediatorBus.instance.register(presenter);
		// Refills the same adapter from a fresh findAll rather than building a new adapter.
		adapter.clear();
		stokItems = database.findAll();

		for (StockItem o : stokItems) {
			adapter.add(o);
		}

		super.onResume();
		
		// Reapplies a non-empty search so the reloaded list keeps the user's filter; an empty
		// field leaves the full list shown.
		if (!searchField.getText().toString().isEmpty()) {
			adapter.filterByQuery(searchField.getText().toString());
		}
		
		adapter.notifyDataSetChanged();
	}

}

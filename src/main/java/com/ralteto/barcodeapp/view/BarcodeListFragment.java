/*
 * Lists every StockItem from a ResultStore under a header row that holds a search field and a scan
 * button. The repository is created and first read in onCreate, closed in onPause and reopened in
 * onResume, where the list is reloaded and any search text is applied again. Typing filters through
 * FilterableItemAdapter. The scan result reaches the hosting activity, which passes it back
 * through setSearchText. Row clicks are posted as DataEvent on the mediator bus, and the activated
 * row survives recreation under the "activated_position" key.
 */
package com.ralteto.barcodeapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.events.MediatorBus;
import app.events.event.DataEvent;
import app.util.ViewUtils;
import app.db.ResultStore;
import app.model.StockItem;

import com.ralteto.barcodeapppro.R;

import java.util.List;

/**
 * A list fragment showing the stored records with a search header. Items can
 * be given an 'activated' state upon selection for two-pane layouts.
 */
public class BarcodeListFragment extends ListFragment {
	private ResultStore barcodeRepository;
	private List<StockItem> barcodeList;
	private int activatedPosition = ListView.INVALID_POSITION;
	private EditText searchEditText;
	private FilterableItemAdapter searchAdapter;

	/**
	 * INVALID_POSITION unchecks the previously activated row, and any other position checks that
	 * row; either way the position is remembered for onSaveInstanceState.
	 */
	private void activatePosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}
		activatedPosition = position;
	}

	@Override
	public void onPause() {
		barcodeRepository.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		// The adapter is emptied and refilled from a fresh findAll so that changes made elsewhere
		// appear. The filter is then reapplied so that pending search text still narrows the list.
		barcodeRepository.open();
		((ArrayAdapter<?>) getListAdapter()).clear();
		barcodeList = barcodeRepository.findAll();

		for (StockItem item : barcodeList) {
			((ArrayAdapter<StockItem>) getListAdapter()).add(item);
		}
		super.onResume();
		if (!searchEditText.getText().toString().isEmpty()) {
			searchAdapter.filter(searchEditText.getText().toString());
		}
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View superView = super.onCreateView(inflater, container, savedState);
		ListView list = superView.findViewById(android.R.id.list);
		View headerView = inflater.inflate(R.layout.search_edit_layout, container, false);
		searchEditText = headerView.findViewById(R.id.searchEditText);

		Button scanCodeButton = headerView.findViewById(R.id.buttonReadCode);
		scanCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScanForResultActivity.class);
				// Started on the activity rather than the fragment, so the result arrives in the
				// activity's onActivityResult under code 4.
				getActivity().startActivityForResult(intent, 4);
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Skips filtering until onCreate has built searchAdapter.
				if (null == searchAdapter) {
					return;
				}
				String searchText = s.toString();
				searchAdapter.filter(searchText);
			}
		});
		// The header takes list position 0, shifting rows by one; onListItemClick reads through
		// listView.getItemAtPosition, which accounts for that offset.
		list.addHeaderView(headerView);
		return superView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
			activatePosition(savedInstanceState.getInt("activated_position"));
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		activatePosition(position);

		MediatorBus.instance.post(new DataEvent(listView.getItemAtPosition(position)));
	}

	/**
	 * Keeps barcodeList and the adapter in step. Removal matches by StockItem.equals, through
	 * List.remove(Object).
	 */
	public void addItem(StockItem item) {
		barcodeList.add(item);
		((ArrayAdapter<StockItem>) getListAdapter()).add(item);
	}

	public void removeItem(StockItem item) {
		barcodeList.remove(item);
		((ArrayAdapter<StockItem>) getListAdapter()).remove(item);
	}

	public void setSearchText(String text) {
		searchEditText.setText(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barcodeRepository = new ResultStore(getActivity());
		barcodeRepository.open();
		barcodeList = barcodeRepository.findAll();
		searchAdapter = new FilterableItemAdapter(getActivity(), barcodeList);
		setListAdapter(searchAdapter);
		// The count toast appears only when records exist, e.g. "12 " followed by the
		// adetKayitBulundu text.
		if (!barcodeList.isEmpty()) {
			ViewUtils.showShortToast(getActivity(), barcodeList.size() + " " + getString(R.string.adetKayitBulundu));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved when no row is activated, so onViewCreated leaves the selection
		// untouched.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

	public void setSingleChoiceMode(boolean set) {
		getListView().setChoiceMode(set ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}

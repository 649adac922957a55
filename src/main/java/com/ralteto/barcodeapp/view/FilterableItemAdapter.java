/*
 * Shows stock items as rows of code and name and narrows them by a text query. The list given to
 * the constructor is the one the base adapter displays and the one filter rewrites. allItems keeps
 * a copy of every item so a narrowed list can be widened again. add, remove and clear update both
 * lists.
 */
package com.ralteto.barcodeapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.StockItem;

import com.ralteto.barcodeapppro.R;

import java.util.ArrayList;
import java.util.List;

public class FilterableItemAdapter extends ArrayAdapter<StockItem> {
	private Context context;
	private List<StockItem> items;
	private List<StockItem> allItems;

	public FilterableItemAdapter(Context context, List<StockItem> values) {
		super(context, R.layout.list_item, values);
		this.context = context;
		this.items = values;
		allItems = new ArrayList<>(values);
	}

	private boolean matchesQuery(String lowerQuery, String value) {
		return value != null && value.toLowerCase().contains(lowerQuery);
	}

	@Override
	public void add(StockItem object) {
		super.add(object);
		this.allItems.add(object);
	}

	/**
	 * Rebuilds the shown list from allItems. An empty query restores every item. For example,
	 * query "AB" becomes "ab" and keeps an item coded "XAB1" or named "Cab".
	 */
	public void filter(String s) {
		String query = s.toLowerCase();

		items.clear();
		if (query == null || query.equals("")) {
			items.addAll(allItems);
		} else {
			for (StockItem item : allItems) {
				String code = item.getCode();
				String name = item.getName();
				// Case-insensitive substring match on either code or name; null fields never
				// match.
				if (matchesQuery(query, code) || matchesQuery(query, name)) {
					items.add(item);
				}
			}
		}

		// Needed because items was changed directly rather than through the base adapter's
		// notifying methods.
		notifyDataSetChanged();
	}

	@Override
	public void remove(StockItem object) {
		super.remove(object);
		this.allItems.remove(object);
	}

	@Override
	public void clear() {
		super.clear();
		this.allItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item, parent, false);
		TextView labelView = rowView.findViewById(R.id.label);
		TextView valueView = rowView.findViewById(R.id.value);

		labelView.setText(getItem(position).getCode());
		valueView.setText(getItem(position).getName());

		return rowView;
	}

}

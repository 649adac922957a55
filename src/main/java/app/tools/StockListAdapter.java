/*
 * Lists stock items with code, name and stock count, and filters them in place by a
 * case-insensitive query on code or name. allItems keeps the full set, while the list passed in
 * backs the adapter and is cleared and refilled by filterByQuery. The add, remove and clear
 * overrides keep allItems in step with the shown list.
 */
package app.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;

import app.model.StockItem;

import java.util.ArrayList;
import java.util.List;

public class StockListAdapter extends ArrayAdapter<StockItem>
{
	private Context       context;
	private List<StockItem> filteredItems;
	private List<StockItem> allItems;

	public StockListAdapter(Context context, List<StockItem> stockItemList)
	{
		super(context, R.layout.hesap_item, stockItemList);
		this.context = context;
		// This is the same list object handed to super, so refilling it changes what the adapter
		// shows without going through the adapter's own methods.
		this.filteredItems = stockItemList;
		allItems = new ArrayList<StockItem>(stockItemList);
	}

	private boolean matches(String query, String checker)
	{
		// The query must already be lowercase. A null field never matches.
		return checker != null && checker.toLowerCase().contains(query);
	}

	@Override
	public void add(StockItem object)
	{
		// The item goes both into the shown list and into allItems, so it appears even while a
		// filter is active.
		super.add(object);
		allItems.add(object);
	}

	public void filterByQuery(String query)
	{
		query = query.toLowerCase();
		filteredItems.clear();
		// An empty query restores every item. Otherwise "Ab" becomes "ab", which matches the code
		// "XAB1" or the name "Cable".
		if (query == null || query.equals(""))
			filteredItems.addAll(allItems);
		else
		{
			for (StockItem si : allItems)
			{
				String code = si.getCode();
				String name = si.getName();
				if (matches(query, code) || matches(query, name))
					filteredItems.add(si);
			}
		}
		// The backing list was changed directly, so the view must be told to redraw.
		this.notifyDataSetChanged();
	}

	@Override
	public void remove(StockItem object)
	{
		super.remove(object);
		allItems.remove(object);
	}

	@Override
	public void clear()
	{
		super.clear();
		allItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.stok_list_item_layout, parent, false);

		TextView kodTv = rowView.findViewById(R.id.stokKodItemTv);
		TextView urunTv = rowView.findViewById(R.id.stokUrunItemTv);
		TextView adetTv = rowView.findViewById(R.id.stokAdetItemTv);

		final StockItem stockItem = getItem(position);

		kodTv.setText(stockItem.getCode());
		urunTv.setText(stockItem.getName());
		adetTv.setText(stockItem.getStock().toString());

		return rowView;
	}
}

/*
 * Shows calculation lines as list rows and turns taps into bus events: tapping a row's label posts
 * a select event and tapping its cancel button posts a delete event, each carrying that row's
 * CalcLine. A second list mirrors the adapter's contents through the overridden add, remove and
 * clear, and getTotal sums over that mirror. Items changed any other way are not counted in the
 * total.
 */
package app.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;

import app.stock.domain.calc.CalcItemDeleteEvent;
import app.stock.domain.calc.CalcItemSelectEvent;
import app.events.MediatorBus;
import app.model.CalcLine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CalcItemAdapter extends ArrayAdapter<CalcLine>
{
	private Context                context;
	private List<CalcLine> itemList;

	public CalcItemAdapter(Context context, List<CalcLine> islemItemList)
	{
		super(context, R.layout.hesap_item, islemItemList);
		this.context = context;
		// This is a separate copy of the caller's list, so it stays in step only while changes go
		// through the overrides below.
		itemList = new ArrayList<CalcLine>(islemItemList);
	}

	public List<CalcLine> getItems()
	{
		return itemList;
	}

	@Override
	public void add(CalcLine object)
	{
		super.add(object);
		itemList.add(object);
	}

	public BigDecimal getTotal()
	{
		// Prices are whole hundredths, so the sum stays an integer and is divided by 100 only at
		// the end. For example, price 250 and quantity 3 add 750, which is returned as 7.5.
		Integer toplam = 0;
		for (CalcLine islemItem : itemList)
		{
			toplam += islemItem.getItem().getPrice() * islemItem.getQuantity();
		}
		return new BigDecimal(toplam).divide(new BigDecimal(100));
	}

	@Override
	public void remove(CalcLine object)
	{
		super.remove(object);
		itemList.remove(object);
	}

	@Override
	public void clear()
	{
		super.clear();
		itemList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so no view carries
		// state from another row.
		View rowView = inflater.inflate(R.layout.hesap_item, parent, false);

		TextView textViewTitle = rowView.findViewById(R.id.hesapItemLabel);
		ImageButton cancelButton = rowView
				.findViewById(R.id.hesapItemCancelButton);
		// The line is final so both click listeners capture it and post the same instance that the
		// row shows.
		final CalcLine calcItem = getItem(position);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MediatorBus.instance.post(new CalcItemDeleteEvent(calcItem));
			}
		});

		textViewTitle.setText(calcItem.getQuantity() + " x " + calcItem.getItem().getName());
		textViewTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MediatorBus.instance.post(new CalcItemSelectEvent(calcItem));
			}
		});

		return rowView;
	}
}

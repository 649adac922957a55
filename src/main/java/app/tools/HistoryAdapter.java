/*
 * Renders history entries as rows showing the amount, the note, the date and an in or out icon
 * chosen by movement type. Tapping a row's cancel button posts a cancel event carrying that entry
 * to the bus. Rows hold no state of their own, because each getView builds a fresh view from the
 * entry.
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

import app.stock.domain.calc.HistoryCancelEvent;
import app.events.MediatorBus;
import app.model.HistoryEntry;
import app.model.MovementType;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryEntry>
{
	private Context context;

	public HistoryAdapter(Context context, List<HistoryEntry> entryList)
	{
		super(context, R.layout.islem_gecmisi_item, entryList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.islem_gecmisi_item, parent, false);

		TextView adetTv = rowView.findViewById(R.id.gecmisItemAdetTv);
		TextView aciklamaTv = rowView.findViewById(R.id.gecmisItemAciklamaTv);
		TextView tarihTv = rowView.findViewById(R.id.gecmisItemTarihTv);
		ImageButton turImg = rowView.findViewById(R.id.gecmisTuruImg);
		ImageButton cancelButton = rowView.findViewById(R.id.gecmisCancelButton);

		final HistoryEntry historyEntry = getItem(position);
		// The pattern gives a two-digit day and month and a four-digit year, separated by dots, in
		// the default locale.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

		adetTv.setText(historyEntry.getAmount().toString());
		aciklamaTv.setText(historyEntry.getNote());
		tarihTv.setText(sdf.format(historyEntry.getDate()));
		// Only GIRIS shows the stock_in icon. Every other movement type shows stok_out.
		turImg.setImageResource(historyEntry.getType() == MovementType.GIRIS ? R.drawable.stock_in
				: R.drawable.stok_out);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The adapter does not remove the entry itself. Whatever subscribes to the bus
				// decides what cancelling means.
				MediatorBus.instance.post(new HistoryCancelEvent(historyEntry));
			}
		});

		return rowView;
	}
}

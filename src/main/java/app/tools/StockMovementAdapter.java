/*
 * Renders stock movement entries as read-only rows showing amount, note, day.month.year date and
 * an in or out icon by movement type. Unlike the history rows, these have no cancel button and
 * post no events.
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

import app.model.HistoryEntry;
import app.model.MovementType;

import java.text.SimpleDateFormat;
import java.util.List;

public class StockMovementAdapter extends ArrayAdapter<HistoryEntry>
{
	private Context context;

	public StockMovementAdapter(Context context, List<HistoryEntry> entryList)
	{
		super(context, R.layout.stok_hareket_item, entryList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused.
		View rowView = inflater.inflate(R.layout.stok_hareket_item, parent, false);

		TextView adetTv = rowView.findViewById(R.id.hareketItemAdetTv);
		TextView aciklamaTv = rowView.findViewById(R.id.hareketItemAciklamaTv);
		TextView tarihTv = rowView.findViewById(R.id.hareketItemTarihTv);
		ImageButton turImg = rowView.findViewById(R.id.hareketTuruImg);

		final HistoryEntry historyEntry = getItem(position);
		// The formatter is created per row and uses a two-digit day and month with a four-digit
		// year in the default locale.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

		adetTv.setText(historyEntry.getAmount().toString());
		aciklamaTv.setText(historyEntry.getNote());
		tarihTv.setText(sdf.format(historyEntry.getDate()));
		// Only GIRIS shows the stock_in icon. Any other movement type falls through to stok_out.
		turImg.setImageResource(historyEntry.getType() == MovementType.GIRIS ? R.drawable.stock_in
				: R.drawable.stok_out);

		return rowView;
	}
}

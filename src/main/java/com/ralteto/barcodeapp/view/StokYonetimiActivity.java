/*
 * Shows one stock item's code, name, quantity, prices, totals in and out and a small image. It has
 * buttons for editing, stock entry, stock exit and the item's history. The edit, entry and exit
 * buttons post events on MediatorBus for the StokDetailPresenter, which holds the store and is
 * registered only between onResume and onPause. The history button opens IslemGecmisiActivity with
 * the item's code and name. The item is looked up by the item_id extra in onCreate and again on
 * every onResume, so changes made elsewhere show on return.
 */
package com.ralteto.barcodeapp.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.events.MediatorBus;
import app.shared.stock.events.StokEditEvent;
import app.shared.stock.events.StokEntryEvent;
import app.shared.stock.events.StokExitEvent;
import app.db.ResultStore;
import app.model.StockItem;

import com.ralteto.barcodeapp.presenter.StokDetailPresenter;
import com.ralteto.barcodeapppro.R;

public class StokYonetimiActivity extends AppCompatActivity {
	private ResultStore database;
	private StokDetailPresenter presenter;

	private TextView buyingPriceText;
	private TextView codeText;
	private TextView itemText;
	private TextView quantityText;
	private TextView sellingPriceText;
	private TextView totalInputText;
	private TextView totalOutputText;
	private ImageButton imageButton;

	/**
	 * Replaced on each onResume. The button listeners read this field at click time, so they act
	 * on the most recently loaded item.
	 */
	private StockItem item;

	/**
	 * Fills the text fields, then shows the image shrunk to a thumbnail height when there is one.
	 */
	public void showItem(StockItem stockItem) {
		showDetails(stockItem);
		
		Bitmap image = stockItem.getImage();
		Bitmap imageScaled = image;
		
		if (image != null) {
			// scale to a fixed height of 70 keeping the aspect ratio
			int newHeight = 70;
			// Width scales by the same factor as height: a 200×100 image gives 200*70/100 = 140
			// wide and 70 high. The product is computed as an int before the float division.
			int newWidth = (int) ((float) (image.getWidth() * newHeight) / image.getHeight());
			
			// Passing false for filter uses nearest-neighbour sampling instead of bilinear
			// filtering.
			imageScaled = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
		}
		
		// A null image clears the button's picture.
		imageButton.setImageBitmap(imageScaled);
	}

	public void showDetails(StockItem stockItem) {
		codeText.setText(stockItem.getCode());
		itemText.setText(stockItem.getName());
		// toString is called on the stock count and both totals, so none of them may be null.
		quantityText.setText(stockItem.getStock().toString());
		sellingPriceText.setText(stockItem.getPriceText());
		buyingPriceText.setText(stockItem.getBuyingPriceText());
		totalInputText.setText(stockItem.getTotalIn().toString());
		totalOutputText.setText(stockItem.getTotalOut().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stok_yonetimi_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		presenter = new StokDetailPresenter(this);
		database = new ResultStore(this);
		database.open();
		presenter.setRepository(database);

		// A missing extra gives -1. An id of zero or below starts an empty new item instead of a
		// lookup.
		Long itemId = getIntent().getLongExtra("item_id", -1);
		item = (itemId > 0) ? database.findById(itemId) : new StockItem();

		codeText = findViewById(R.id.stokDetailTvCode);
		itemText = findViewById(R.id.stokDetailTvItem);
		quantityText = findViewById(R.id.stokDetailTvAdet);
		buyingPriceText = findViewById(R.id.stokDetailTvBuyingPrice);
		sellingPriceText = findViewById(R.id.stokDetailTvSatisFiyati);
		totalInputText = findViewById(R.id.stokDetailTvTotalInput);
		totalOutputText = findViewById(R.id.stokDetailTvTotalOutput);
		imageButton = findViewById(R.id.stockImage);

		showItem(item);

		Button stokDuzenleButton = findViewById(R.id.btnStokDuzenle);
		Button stokGirisButton = findViewById(R.id.btnStokGiris);
		Button stokCikisButton = findViewById(R.id.btnStokCikis);
		Button stokIslemGecmisiButton = findViewById(R.id.btnStokIslemGecmisi);

		stokDuzenleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StokEditEvent editEvent = new StokEditEvent(item);
				MediatorBus.instance.post(editEvent);
			}
		});

		stokGirisButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				StokEntryEvent event = new StokEntryEvent(item);
				MediatorBus.instance.post(event);
			}
		});

		stokCikisButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				StokExitEvent event = new StokExitEvent(item);
				MediatorBus.instance.post(event);
			}
		});

		stokIslemGecmisiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(StokYonetimiActivity.this, IslemGecmisiActivity.class);
				// The history screen receives the item's code and name, not its id.
				intent.putExtra("item_code", item.getCode());
				intent.putExtra("item_name", item.getName());
				StokYonetimiActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		MediatorBus.instance.unregister(presenter);
		database.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		MediatorBus.instance.register(presenter);
		database.open();
		super.onResume();
		// Reloads after the store is reopened, so the screen reflects changes made while this
		// activity was paused, such as edits made on another screen.
		Long itemId = getIntent().getLongExtra("item_id", -1);
		item = (itemId > 0) ? database.findById(itemId) : new StockItem();
		showItem(item);
	}

}

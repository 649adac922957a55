/*
 * Handles barcode commands for the scanning screen. A scanned or typed code is looked up in the
 * store, and the save button's text is switched by whether a match was found. A found item is
 * shown in one of three places: a read-only found dialog, a stock detail dialog, or an edit dialog
 * that writes the name, note and prices back. Save commands insert items, and a new item with
 * opening stock also gets an inbound movement. The store must be set through setStore before any
 * handler runs, and all dialog work goes through the scan activity passed to the constructor.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.FeatureFlags;
import app.command.ItemScannedCommand;
import app.command.SaveRecordCommand;
import app.command.SearchCodeCommand;
import app.command.ShowEditDialogCommand;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.events.MediatorBus;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;
import app.tools.Messages;
import app.tools.NumberParser;
import app.util.ViewUtils;
import com.ralteto.barcodeapp.view.ScanActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import com.google.android.gms.vision.barcode.Barcode;

import java.math.BigDecimal;
import java.util.Date;

public class BarcodePresenter implements MediatorSubscriber {
	private ScanActivity scanActivity;
	/**
	 * When true, a scanned item that exists opens the stock detail dialog instead of the
	 * found-item dialog; it is false until setDetailMode changes it.
	 */
	private boolean detailMode = false;

	/** Unit separator */
	private static final String unitSeparator = Character.toString((char) 31);
	/** Record separator */
	private static final String recordSeparator = Character.toString((char) 30);
	/** Group separator */
	private static final String groupSeparator = Character.toString((char) 29);
	/** File separator */
	private static final String fileSeparator = Character.toString((char) 28);


	/**
	 * Shared by the lookups, inserts, updates and the movement log, and handed on to the stock
	 * detail presenter in detail mode.
	 */
	private ResultStore store;

	/**
	 * Removes all four ASCII separator control characters from a scanned raw value so it can match
	 * a stored code; null is returned unchanged. For example, "AB", char 29, "12" becomes "AB12".
	 */
	private String stripSeparators(String s) {
		if (s == null) {
			return s;
		}

		return s.replace(groupSeparator, "").replace(unitSeparator, "")
				.replace(recordSeparator, "").replace(fileSeparator, "");
	}


	public BarcodePresenter(ScanActivity scanActivity) {
		this.scanActivity = scanActivity;
	}

	public void setStore(ResultStore repository) {

		this.store = repository;
	}


	/**
	 * Updates the record represented by the 'item' parameter,
	 *
	 * @param item the {@link StockItem}
	 */
	private void updateRecord(StockItem item) {
		// Any exception from the store is caught and shown as a long toast together with the
		// item's id, and the stack trace is printed.
		try {


			store.update(item);

			ViewUtils.showLongToast(scanActivity, scanActivity.getString(R.string.updateSuccessMessage));
		} catch (Exception e) {
			ViewUtils.showLongToast(scanActivity, "Error: " + e + " id:" + item.getId());
			e.printStackTrace();
		}
	}

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}

	@MediatorEventHandler
	public void handle(SearchCodeCommand search) {
		// A null result means no stored item has this code; the save button text is then set for
		// the not-found state and no dialog opens.
		final StockItem item = store.findWithImageByCode(search.getCode());
		if (item == null) {
			scanActivity.setSaveButtonText(false);
			return;
		}
		// A match goes straight to the edit dialog by calling the other handler directly, not by
		// posting on the bus.
		handle(new ShowEditDialogCommand(item));
	}

	@MediatorEventHandler
	public void handle(ShowEditDialogCommand show) {
		final StockItem item = show.getItem();
		AlertDialog.Builder alert = new AlertDialog.Builder(scanActivity);
		// The layout is inflated with no parent; when the positive button is clicked, it reads the
		// edited fields back from this same dialog.
		alert.setView(scanActivity.getLayoutInflater().inflate(R.layout.save_dialog, null))
				.setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						AlertDialog alertDialog = (AlertDialog) dialog;
						EditText editResultNote = alertDialog.findViewById(R.id.editResultNote);
						EditText editResultNote2 = alertDialog.findViewById(R.id.editResultNote2);
						EditText editResultPrice = alertDialog.findViewById(R.id.editResultPrice);
					EditText editResultBuyingPrice=alertDialog.findViewById(R.id.editResultBuyingPrice);


						// Only the name, the second note and the two prices are copied back; the
						// code field is disabled and never written to the item.
						item.setName(editResultNote.getText().toString());
						item.setNote2(editResultNote2.getText().toString());

						// Prices are stored as whole hundredths: "12.5" becomes 1250, and intValue
						// drops any further fraction, so "12.345" gives 1234.
						BigDecimal priceVal = NumberParser.parseDecimal(editResultPrice.getText().toString()).multiply(new BigDecimal(100));
					        item.setPrice(priceVal.intValue());

						BigDecimal buyingPriceVal = NumberParser.parseDecimal(editResultBuyingPrice.getText().toString()).multiply(new BigDecimal(100));
						item.setBuyingPrice(buyingPriceVal.intValue());

						updateRecord(item);

					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// The dialog's child views exist only after show, so every findViewById below must come
		// after it.
		AlertDialog dialog = alert.create();
		dialog.show();
		EditText editResultView = dialog.findViewById(R.id.editResult);
		editResultView.setText(item.getCode());
		editResultView.setEnabled(false);

		TextView resultLabelView = dialog.findViewById(R.id.textView);
		TextView itemLabelView = dialog.findViewById(R.id.textView2);
		TextView priceLabel = dialog.findViewById(R.id.priceLabel);
		TextView tvLabelBuyingPrice=dialog.findViewById(R.id.buyingPriceLabel);
		TextView tvLabelCurrentStock=dialog.findViewById(R.id.currentStockLabel);
		// The stock label and its field are part of save_dialog but are hidden here, because this
		// dialog edits only text and prices.
		tvLabelCurrentStock.setVisibility(View.GONE);
		TextView note2Label = dialog
				.findViewById(R.id.note2Label);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(scanActivity);
		// Each label's text comes from a user preference, falling back to the default string
		// resource, and is inserted into a format string, so the same layout carries renamed field
		// titles.
		String customCode = prefs.getString("customCode",
				scanActivity.getString(R.string.code));
		resultLabelView.setText(String.format(
				scanActivity.getString(R.string.putItem), customCode));
		String customItem = prefs.getString("customItem",
				scanActivity.getString(R.string.item));
		itemLabelView.setText(String.format(
				scanActivity.getString(R.string.putItem), customItem));
		String customPrice = prefs.getString("customPrice",
				scanActivity.getString(R.string.price));
		priceLabel.setText(String.format(
				scanActivity.getString(R.string.putPrice), customPrice));
		String customBuyingPrice = prefs.getString("customBuyingPrice",
				scanActivity.getString(R.string.stokAlisFiyati));
		tvLabelBuyingPrice.setText(String.format(
				scanActivity.getString(R.string.putPrice), customBuyingPrice));
		String customNote = prefs.getString("customNote",
				scanActivity.getString(R.string.note2));
		note2Label.setText(String.format(scanActivity
				.getString(R.string.putNote2), customNote));

		EditText editResultNote = dialog.findViewById(R.id.editResultNote);
		EditText editResultNote2 = dialog.findViewById(R.id.editResultNote2);
		EditText editResultPrice = dialog.findViewById(R.id.editResultPrice);
		EditText editResultBuyingPrice=dialog.findViewById(R.id.editResultBuyingPrice);
		EditText editCurrentStock=dialog.findViewById(R.id.editCurrentStock);
		editCurrentStock.setVisibility(View.GONE);
		editResultNote.setText(item.getName());
		editResultNote2.setText(item.getNote2());
		editResultPrice.setText(item.getPriceText());
		editResultBuyingPrice.setText(item.getBuyingPriceText());
	}

	@MediatorEventHandler
	public void handle(SaveRecordCommand save) {
	
		// When the feature flag is on, saving stops with a message once the store already holds 10
		// or more results. With 10 stored, the 11th is refused and nothing is inserted.
		if(FeatureFlags.isEnabled()){
		if(this.store.countResults()>=10){
			Messages.showMessage(scanActivity,scanActivity.getString(R.string.maxRecordCoundReached));
			return;
		}
			
		}
	
		StockItem item = save.getItem();
		boolean addMovement = false;
		try {
			// Only a new item (no id yet) with stock above zero gets an opening movement, and its
			// totalIn is set to that stock before the insert so both agree. Stock 5 gives totalIn
			// 5 and a GIRIS movement of 5; a null or 0 stock adds none.
			if (item.getId() == null && item.getStock() != null && item.getStock() > 0) {
				addMovement = true;
				item.setTotalIn(item.getStock());
			}

			store.insert(item);


			// The movement is written after the insert, inside the same try, so if the insert
			// throws, no movement is added.
			if (addMovement) {
				HistoryEntry movement = new HistoryEntry();
				movement.setResultCode(item.getCode());
				movement.setAmount(item.getStock());
				movement.setDate(new Date());
				movement.setType(MovementType.GIRIS);
				movement.setNote(scanActivity.getString(R.string.ilkStokgiris));
				store.addMovement(movement);
			}
			ViewUtils.showLongToast(scanActivity,
					scanActivity.getString(R.string.saveSuccessMessage));
		} catch (Exception e) {
			ViewUtils.showLongToast(scanActivity, "Error: " + e + " id:"
					+ item.getId());
			e.printStackTrace();
		}
	}

	@MediatorEventHandler
	public void handle(ItemScannedCommand scan) {
		final Barcode scanned = scan.getScanned();
		// The lookup and all dialog work run on the UI thread through runOnUiThread, whichever
		// thread delivered the scan.
		scanActivity.runOnUiThread(new Runnable() {

			public void run() {

				String code = stripSeparators(scanned.rawValue);
					final StockItem item = store.findWithImageByCode(code);
				if (item == null) {
					scanActivity.setSaveButtonText(false);
					return;
				}
				// Passing true sets the save button text for the found state, the counterpart to
				// the false call above.
				scanActivity.setSaveButtonText(true);
				if (detailMode) {
					// A fresh detail presenter is built for each scan and given the same store
					// before it shows its dialog for the item.
					StokDetailPresenter p = new StokDetailPresenter(scanActivity);
				    p.setRepository(store);
					p.showStokGirisDialog(item, scanActivity);

				} else {

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(scanActivity);

					// The preference defaults to true, so the found dialog shows unless the user
					// has turned it off.
					boolean showFoundMessage = prefs.getBoolean("showResultOnFound", true);

					if (!showFoundMessage)
						return;
					// The dialog can't be cancelled by back or an outside touch and closes only
					// through its buttons. The edit button posts a ShowEditDialogCommand on the
					// bus for the edit-dialog handler.
					AlertDialog.Builder alert = new AlertDialog.Builder(scanActivity);
					alert.setView(
							scanActivity.getLayoutInflater().inflate(
									R.layout.found_layout, null))
							.setCancelable(false)
							.setNegativeButton(R.string.btnCloseDialog, null)
							.setPositiveButton(R.string.duzenle,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											MediatorBus.instance
													.post(new ShowEditDialogCommand(item));

										}
									});
					AlertDialog dialog = alert.create();
					dialog.setTitle(scanActivity.getString(R.string.recordFoundTitle));
					dialog.show();
					TextView editFoundResult = dialog
							.findViewById(R.id.editFoundResult);
					TextView editFoundResultNote = dialog
							.findViewById(R.id.editFoundResultNote);
					TextView editFoundResultNote2 = dialog
							.findViewById(R.id.editFoundResultNote2);
					TextView editFoundResultPrice = dialog
							.findViewById(R.id.editFoundResultPrice);
					editFoundResult.setText(item.getCode());
					editFoundResultNote.setText(item.getName());
					editFoundResultNote2.setText(item.getNote2());
					editFoundResultPrice.setText(item.getPriceText());
					TextView codeLabelOnFound = dialog
							.findViewById(R.id.textView3);
					TextView itemLabelOnFound = dialog
							.findViewById(R.id.tvItemTitleOnFound);
					TextView foundResultPrice = dialog
							.findViewById(R.id.tvPriceTitle);
					TextView tvNote2FoundTitle = dialog
							.findViewById(R.id.note2FoundTv);
					// These labels use the same preference keys as the edit dialog, but are shown
					// as plain "title:" text rather than through format strings.
					String customCode = prefs.getString("customCode",
							scanActivity.getString(R.string.code));
					codeLabelOnFound.setText(customCode + ":");
					String customItem = prefs.getString("customItem",
							scanActivity.getString(R.string.item));
					itemLabelOnFound.setText(customItem + ":");
					String customPrice = prefs.getString("customPrice",
							scanActivity.getString(R.string.price));
					foundResultPrice.setText(customPrice + ":");
					String customNote2 = prefs.getString("customNote",
							scanActivity.getString(R.string.note2));
					tvNote2FoundTitle.setText(customNote2 + ":");
					ImageButton foundImage = dialog
							.findViewById(R.id.foundImage);
					foundImage.setImageBitmap(item.getImage());
				}

			}

		});

	}
}

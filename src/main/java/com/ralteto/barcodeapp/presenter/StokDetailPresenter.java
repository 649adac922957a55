/*
 * Drives the stock detail screen's entry, exit and edit dialogs, and persists their results
 * through the ResultStore passed to setRepository. The exit and edit dialogs open when
 * StokExitEvent or StokEditEvent arrives on the mediator bus. The entry dialog opens on
 * StokEntryEvent or through a direct call to showStokGirisDialog. Entry and exit build a
 * HistoryEntry from the shared movement layout and hand it to saveMovement, while edit goes
 * through updateStok; both paths redisplay the item on success. An unparseable or too large amount
 * closes the dialog and reposts the same event, so a freshly inflated dialog opens again.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.events.MediatorBus;
import app.events.MediatorSubscriber;
import app.util.ViewUtils;
import app.db.ResultStore;
import app.shared.stock.events.StokEditEvent;
import app.shared.stock.events.StokEntryEvent;
import app.shared.stock.events.StokExitEvent;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;
import app.tools.NumberParser;

import com.ralteto.barcodeapp.view.ScanActivity;
import com.ralteto.barcodeapp.view.StokYonetimiActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class StokDetailPresenter implements MediatorSubscriber {

	/**
	 * Set only through setRepository; every save path dereferences it, so setRepository must run
	 * before any dialog's save button is pressed.
	 */
	private ResultStore stokRepository;
	/**
	 * Stays null when built with the ScanActivity constructor, in which case saveMovement skips
	 * the detail refresh.
	 */
	private StokYonetimiActivity stokActivity;

	/**
	 * Keeps nothing from the argument, so stokActivity stays null; callers of this constructor
	 * pass their activity to showStokGirisDialog instead.
	 */
	public StokDetailPresenter(ScanActivity stokActivity) {
	}

	public StokDetailPresenter(StokYonetimiActivity stokActivity) {
		this.stokActivity = stokActivity;
	}

	/**
	 * DatePicker months are zero-based like Calendar's, so they pass straight through. Hour,
	 * minute, second and millisecond keep the current time, because set(year, month, day) leaves
	 * the fields that getInstance filled in.
	 */
	public static Date getDateFromPicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	/**
	 * On any exception from the store, the long toast carries the exception text and item id, and
	 * the screen is not refreshed.
	 */
	private void updateStok(StockItem item) {
		try {
			stokRepository.updateRecord(item);
			ViewUtils.showLongToast(stokActivity, stokActivity.getString(R.string.updateSuccessMessage));
			stokActivity.showDetails(item);
		} catch (Exception e) {
			ViewUtils.showLongToast(stokActivity, "Error: " + e + " id:" + item.getId());
			e.printStackTrace();
		}
	}

	// Stores the movement and applies it to the item's stock and in/out totals
	private void saveMovement(StockItem item, HistoryEntry entry, Activity activity) {
		// The movement row is written before the item's counters change. An exception at any step
		// skips the rest, including the success toast and refresh.
		try {
			MovementType type = entry.getType();
			this.stokRepository.addMovement(entry);
			// Exit subtracts from stock and adds to totalOut; any other type, GIRIS included, adds
			// to stock and totalIn. For example, stock 10 and totalOut 2 with an exit of 3 give
			// stock 7 and totalOut 5.
			if (MovementType.CIKIS == type) {
				item.setStock(item.getStock() - entry.getAmount());
				item.setTotalOut(item.getTotalOut() + entry.getAmount());
			} else {
				item.setTotalIn(item.getTotalIn() + entry.getAmount());
				item.setStock(item.getStock() + entry.getAmount());
			}

			this.stokRepository.updateRecord(item);
			ViewUtils.showLongToast(activity, activity.getString(R.string.saveSuccessMessage));
			if (stokActivity != null) {
				this.stokActivity.showDetails(item);
			}
		} catch (Exception e) {
			ViewUtils.showLongToast(activity, "Error: " + e + " id:" + item.getId());
			e.printStackTrace();
		}
	}

	public void setRepository(ResultStore stokRepository) {
		this.stokRepository = stokRepository;
	}

	/**
	 * setCancelable(false) means only the two buttons close this dialog, not back or an outside
	 * tap.
	 */
	public void showStokGirisDialog(final StockItem item, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.stok_giris_dialog, null))
		.setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final AlertDialog alertDialog = (AlertDialog) dialog;
				Integer amount = 0;
				EditText adetView = alertDialog.findViewById(R.id.editStokHareketAdet);
				EditText aciklamaView = alertDialog.findViewById(R.id.editStokHareketAciklama);
				DatePicker datePicker = alertDialog.findViewById(R.id.stokDatePicker);
				final Date date = getDateFromPicker(datePicker);
				HistoryEntry entry = new HistoryEntry();
				entry.setResultCode(item.getCode());
				try {
					// Integer.valueOf throws on text such as "" or "4.5". The handler then warns
					// and closes the dialog, and posts StokEntryEvent so that
					// handle(StokEntryEvent) reopens it on stokActivity, not on the activity
					// passed here.
					amount = Integer.valueOf(adetView.getText().toString());
				} catch (Exception e) {
					ViewUtils.showLongToast(activity, activity.getString(R.string.gecerliAdetGiriniz));
					alertDialog.dismiss();
					MediatorBus.instance.post(new StokEntryEvent(item));
					return;
				}
				entry.setAmount(amount);
				entry.setNote(aciklamaView.getText().toString());
				entry.setDate(date);
				entry.setType(MovementType.GIRIS);
				saveMovement(item, entry, activity);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.setTitle(activity.getString(R.string.stokGirisiYap));
		AlertDialog dialog =  builder.create();
		dialog.show();
		// The labels are looked up after show(), once the dialog content is installed, and each
		// gets a colon appended to its layout text.
		TextView adetLabel = dialog.findViewById(R.id.stokAdetLabel);
		TextView aciklamaLabel = dialog.findViewById(R.id.stokHareketAciklamaLabel);
		TextView tarihLabel = dialog.findViewById(R.id.stokGirisTarihLabel);
		adetLabel.setText(adetLabel.getText() + ":");
		aciklamaLabel.setText(aciklamaLabel.getText() + ":");
		tarihLabel.setText(tarihLabel.getText() + ":");
	}

	/**
	 * Reuses the entry layout, hosted on stokActivity, and records a CIKIS movement on save.
	 */
	@MediatorEventHandler
	public void handle(StokExitEvent event) {
		final StockItem item = event.getItem();
		AlertDialog.Builder builder = new AlertDialog.Builder(stokActivity);
		LayoutInflater inflater = stokActivity.getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.stok_giris_dialog, null)).setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final AlertDialog alertDialog = (AlertDialog) dialog;
				Integer amount = 0;
				EditText adetView = alertDialog.findViewById(R.id.editStokHareketAdet);
				EditText aciklamaView = alertDialog.findViewById(R.id.editStokHareketAciklama);
				DatePicker datePicker = alertDialog.findViewById(R.id.stokDatePicker);
				final Date date = getDateFromPicker(datePicker);

				HistoryEntry entry = new HistoryEntry();
				entry.setResultCode(item.getCode());

				try {
					amount = Integer.valueOf(adetView.getText().toString());
				} catch (Exception e) {
					ViewUtils.showLongToast(stokActivity, stokActivity.getString(R.string.gecerliAdetGiriniz));
					alertDialog.dismiss();
					MediatorBus.instance.post(new StokExitEvent(item));
					return;
				}

				// Rejects amounts above the current stock. With stock 5, entering 7 shows
				// fazlaAdetGirildi formatted with 5 and reopens the dialog. An amount equal to the
				// stock passes, so stock may reach zero.
				if (amount > item.getStock()) {
					ViewUtils.showLongToast(stokActivity, String.format(stokActivity.getString(R.string.fazlaAdetGirildi), item.getStock()));
					alertDialog.dismiss();
					MediatorBus.instance.post(new StokExitEvent(item));
					return;
				}
				entry.setAmount(amount);
				entry.setNote(aciklamaView.getText().toString());
				entry.setDate(date);
				entry.setType(MovementType.CIKIS);
				saveMovement(item, entry, stokActivity);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.setTitle(stokActivity.getString(R.string.stokCikisiYap));
		AlertDialog dialog =  builder.create();
		dialog.show();
		TextView adetLabel = dialog.findViewById(R.id.stokAdetLabel);
		TextView aciklamaLabel = dialog.findViewById(R.id.stokHareketAciklamaLabel);
		TextView tarihLabel = dialog.findViewById(R.id.stokGirisTarihLabel);
		adetLabel.setText(adetLabel.getText() + ":");
		aciklamaLabel.setText(aciklamaLabel.getText() + ":");
		tarihLabel.setText(tarihLabel.getText() + ":");
	}

	/**
	 * Prefills name and price texts, then on save overwrites them on the same item object before
	 * updateStok persists it.
	 */
	@MediatorEventHandler
	public void handle(StokEditEvent event) {
		final StockItem item = event.getItem();
		AlertDialog.Builder builder = new AlertDialog.Builder(stokActivity);
		LayoutInflater inflater = stokActivity.getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.stok_duzenle_dialog, null)).setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final AlertDialog alertDialog = (AlertDialog) dialog;
				EditText tanimView = alertDialog.findViewById(R.id.editStokItem);
				EditText alisView = alertDialog.findViewById(R.id.editStokAlis);
				EditText satisView = alertDialog.findViewById(R.id.editStokSatis);
				item.setName(tanimView.getText().toString());

				// Prices are kept as integers scaled by 100. intValue drops any fraction left
				// after the multiplication, so a value parsed as 12.345 is stored as 1234.
				BigDecimal satis = NumberParser.parseDecimal(satisView.getText().toString()).multiply(new BigDecimal(100));
				item.setPrice(satis.intValue());
				BigDecimal alis = NumberParser.parseDecimal(alisView.getText().toString()).multiply(new BigDecimal(100));
				item.setBuyingPrice(alis.intValue());
				updateStok(item);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.setTitle(stokActivity.getString(R.string.duzenle));
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView stokTextView = dialog.findViewById(R.id.stokTextView);
		TextView alisLabel = dialog.findViewById(R.id.alisLabel);
		TextView satisLabel = dialog.findViewById(R.id.satisLabel);
		stokTextView.setText(stokTextView.getText() + ":");
		alisLabel.setText(alisLabel.getText() + ":");
		satisLabel.setText(satisLabel.getText() + ":");
		EditText tanimView = dialog.findViewById(R.id.editStokItem);
		EditText alisView = dialog.findViewById(R.id.editStokAlis);
		EditText satisView = dialog.findViewById(R.id.editStokSatis);
		tanimView.setText(item.getName());
		alisView.setText(item.getBuyingPriceText());
		satisView.setText(item.getPriceText());
	}

	/**
	 * Also serves as the entry dialog's retry path, always opening on stokActivity.
	 */
	@MediatorEventHandler
	public void handle(StokEntryEvent event) {
		showStokGirisDialog(event.getItem(), stokActivity);
	}
}

/*
 * Shows one stock item as an editable form with a code, two notes, a selling price, a buying price
 * and an image, and turns button taps into save, update and delete commands posted on MediatorBus.
 * onCreate loads the item from ResultStore, or starts a new one, and hands the store to a
 * CodeDetailPresenter. onCreateView then finds the views, binds the item and picks the form mode
 * from whether it has an id. The presenter is registered on the bus and the store is open only
 * between onResume and onPause, and saveItem copies the field values back into the item.
 */
package com.ralteto.barcodeapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.events.MediatorBus;
import app.model.FormMode;
import app.ui.Bindable;
import app.ui.CrudButtons;
import app.util.ViewUtils;
import app.command.DeleteRecordCommand;
import app.command.SaveRecordCommand;
import app.command.UpdateRecordCommand;
import app.db.ResultStore;
import app.model.StockItem;
import app.tools.ImagePreviewDialog;
import app.tools.NumberParser;

import com.ralteto.barcodeapp.presenter.CodeDetailPresenter;
import com.ralteto.barcodeapppro.R;

import java.math.BigDecimal;

public class BusinessCardDetailFragment extends Fragment implements Bindable<StockItem> {

	// region Variables
	private StockItem stockItem;

	/**
	 * Registered with MediatorBus in onResume and unregistered in onPause, so it only hears bus
	 * events while this fragment is resumed.
	 */
	private CodeDetailPresenter presenter;
	/**
	 * Opened in onCreate, closed in onPause and reopened in onResume, so its open state follows
	 * the fragment's lifecycle.
	 */
	private ResultStore database;

	private CrudButtons crudButtons;
	private EditText codeText;
	private EditText noteText;
	private EditText note2Text;
	private EditText priceText;
	private EditText buyingPriceText;

	private ImageButton imageButton;
	private Button selectImageButton;
	private Button removeImageButton;

	// endregion

	// region Private methods
	private void setupOpenWebButton(View view) {
		ImageButton openWebButton = view.findViewById(R.id.buttonOpenWeb);
		openWebButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reads the code field at click time, so text that has not been saved yet is
				// opened too.
				String url = codeText.getText().toString();
				openUrl(url);
			}
		});
	}

	private void openUrl(String url) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW);

		// An empty or null value stops here with a short toast, before any parsing.
		if (url == null || url.isEmpty()) {
			ViewUtils.showShortToast(getActivity(), getString(R.string.emptyUrl));
			return;
		}

		// startActivity throws ActivityNotFoundException when no app can view the URI, which lands
		// in this catch and shows the not-valid-URL toast.
		try {
			Uri uri = Uri.parse(url.startsWith("http") ? url : url.startsWith("www") ? "http://" + url : url);
			webIntent.setData(uri);
			startActivity(webIntent);
		} catch (Exception e) {
			ViewUtils.showLongToast(getActivity(), getString(R.string.notValidUrl));
		}
	}

	private void showImagePreview() {
		// Decides by the image stored on the item, but previews whatever drawable the image button
		// currently shows.
		if (stockItem.getImage() != null) {
			ImagePreviewDialog dlg = new ImagePreviewDialog();
			Drawable drawable = imageButton.getDrawable();
			dlg.buildPreviewDialog(getActivity(), drawable).show();
		} else
			ViewUtils.showLongToast(getActivity(), getString(R.string.noImageSelected));
	}

	/**
	 * Toggles the five text fields together. In read-only mode the remove button is relabelled as
	 * zoom and the select button is hidden, and the remove button's listener reads that visibility
	 * to choose between clearing the image and previewing it.
	 */
	public void setReadOnly(boolean readOnly) {
		ViewUtils.setViewReadOnly(codeText, readOnly);
		ViewUtils.setViewReadOnly(noteText, readOnly);
		ViewUtils.setViewReadOnly(note2Text, readOnly);
		ViewUtils.setViewReadOnly(priceText, readOnly);
		ViewUtils.setViewReadOnly(buyingPriceText, readOnly);

		if (readOnly) {
			removeImageButton.setText(R.string.zoomImage);
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			selectImageButton.setVisibility(View.INVISIBLE);
		} else {
			removeImageButton.setEnabled(true);
			removeImageButton.setText(R.string.removeImage);
			selectImageButton.setVisibility(View.VISIBLE);
		}
	}

	// endregion


	// region Lifecycle and public methods
	@Override
	public void onPause() {
		// Reverses onResume: the presenter stops receiving bus events before the store is closed.
		MediatorBus.instance.unregister(presenter);
		database.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Registering and opening before super.onResume means both are ready by the time the
		// fragment counts as resumed.
		MediatorBus.instance.register(presenter);
		database.open();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_businesscard_detail, container, false);

		codeText = view.findViewById(R.id.editCode);
		noteText = view.findViewById(R.id.editNote);
		note2Text = view.findViewById(R.id.editNote2);
		priceText = view.findViewById(R.id.editPrice);
		buyingPriceText = view.findViewById(R.id.editBuyingPrice);
		imageButton = view.findViewById(R.id.editImage);
		selectImageButton = view.findViewById(R.id.buttonSelectImage);
		removeImageButton = view.findViewById(R.id.buttonRemoveImage);

		setupOpenWebButton(view);

		crudButtons = new CrudButtons(view);

		crudButtons.setSaveListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A code that is null, empty or only whitespace blocks the save and shows an
				// invalid-input toast; only the code field is checked.
				if (codeText.getText() != null && !codeText.getText().toString().trim().isEmpty()) {
					SaveRecordCommand saveEvent = new SaveRecordCommand(stockItem);
					MediatorBus.instance.post(saveEvent);
				} else {
					ViewUtils.showLongToast(getActivity(), getString(R.string.saveInvalidInput));
				}
			}
		});

		// Same code check as save, but posts an update command for the record.
		crudButtons.setUpdateListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (codeText.getText() != null && !codeText.getText().toString().trim().isEmpty()) {
					UpdateRecordCommand updateEvent = new UpdateRecordCommand(stockItem);
					MediatorBus.instance.post(updateEvent);
				} else {
					ViewUtils.showLongToast(getActivity(), getString(R.string.saveInvalidInput));
				}
			}
		});

		crudButtons.setDeleteListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Delete posts its command without checking any field.
				DeleteRecordCommand deleteEvent = new DeleteRecordCommand(stockItem);
				MediatorBus.instance.post(deleteEvent);
			}
		});

		// bind needs both the views found above and the stockItem set in onCreate. An item with no
		// id yet opens in NEW_RECORD mode, and one loaded from the store opens read-only in READ
		// mode.
		bind(stockItem);
		setMode(stockItem.getId() == null ? FormMode.NEW_RECORD : FormMode.READ);

		selectImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// The picker is started from the host activity with request code 100, so the
				// picked image arrives in the activity's onActivityResult, not in this fragment.
				getActivity().startActivityForResult(photoPickerIntent, 100);
			}
		});

		removeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A visible select button means an editable form, so the image is cleared;
				// otherwise the button reads as zoom and opens the preview.
				if (selectImageButton.getVisibility() == View.VISIBLE) {
					imageButton.setImageBitmap(null);
				} else {
					showImagePreview();
				}
			}
		});

		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showImagePreview();
			}
		});

		TextView labelCode = view.findViewById(R.id.labelCode);
		TextView labelNote = view.findViewById(R.id.labelNote);
		TextView labelPrice = view.findViewById(R.id.labelPrice);
		TextView labelBuyingPrice = view.findViewById(R.id.labelBuyingPrice);
		TextView labelNote2 = view.findViewById(R.id.labelNote2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Each label uses the custom name stored under its key in the default shared preferences,
		// falls back to the built-in string, and gets a trailing colon.
		labelCode.setText(prefs.getString("customCode", getString(R.string.code)) + ":");
		labelNote.setText(prefs.getString("customItem", getString(R.string.item)) + ":");
		labelPrice.setText(prefs.getString("customPrice", getString(R.string.price)) + ":");
		labelBuyingPrice.setText(prefs.getString("customBuyingPrice", getString(R.string.stokAlisFiyati)) + ":");
		labelNote2.setText(prefs.getString("customNote", getString(R.string.note2)) + ":");

		return view;
	}

	/**
	 * Keeps the item as the one that later commands and saveItem act on; the price fields get the
	 * item's formatted price text rather than raw numbers.
	 */
	public void bind(StockItem dataItem) {
		this.stockItem = dataItem;
		codeText.setText(dataItem.getCode());
		noteText.setText(dataItem.getName());
		note2Text.setText(dataItem.getNote2());
		priceText.setText(dataItem.getPriceText());
		buyingPriceText.setText(dataItem.getBuyingPriceText());
		imageButton.setImageBitmap(dataItem.getImage());
	}

	public void setMode(FormMode mode) {
		crudButtons.setMode(mode);
		// Read-only in every mode except EDIT and NEW_RECORD; READ, for example, locks all fields.
		setReadOnly((!FormMode.EDIT.equals(mode) && !FormMode.NEW_RECORD.equals(mode)));
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	public void saveItem() {
		// Only the code is trimmed; the note texts are stored exactly as typed.
		stockItem.setCode(codeText.getText().toString().trim());
		stockItem.setName(noteText.getText().toString());
		stockItem.setNote2(note2Text.getText().toString());
		
		// Prices are stored as integer hundredths. A parsed 12.34 becomes 1234.00, and intValue
		// gives 1234. Digits past the second decimal are cut off, so 12.345 becomes 1234.5 and
		// then 1234, because intValue truncates toward zero.
		BigDecimal priceBigDecimal = NumberParser.parseDecimal(priceText.getText().toString()).multiply(new BigDecimal(100));
		stockItem.setPrice(priceBigDecimal.intValue());
		
		BigDecimal buyingPriceBigDecimal = NumberParser.parseDecimal(buyingPriceText.getText().toString()).multiply(new BigDecimal(100));
		stockItem.setBuyingPrice(buyingPriceBigDecimal.intValue());

		if (imageButton.getDrawable() == null) {
			stockItem.setImage(null);
		} else {
			// The cast relies on the drawable coming from setImageBitmap, which wraps bitmaps in a
			// BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) imageButton.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			stockItem.setImage(bitmap);
		}
	}

	/**
	 * Exposes the store that this fragment opens and closes.
	 */
	public ResultStore getDatabase() {
		return database;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new CodeDetailPresenter(this);

		// setup database
		database = new ResultStore(getActivity());
		database.open();
		presenter.setRepository(database);

		StockItem item;
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// bundle. An item_id above zero loads that row from the store; zero, a negative id or a
		// missing key starts a new empty item.
		if (getArguments().containsKey("item_id")) {
			Long id = getArguments().getLong("item_id");
			item = id != null && id > 0 ? database.findById(id) : new StockItem();
		} else {
			item = new StockItem();
		}
		stockItem = item;
	}

	public StockItem getStockItem() {
		return stockItem;
	}
	// endregion
}

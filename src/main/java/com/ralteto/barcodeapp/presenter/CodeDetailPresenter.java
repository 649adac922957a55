/*
 * Acts on the detail form's commands and events. Save, update and delete go to the store; the form
 * mode and read-only state are then reset, and when the form is hosted in the list activity, the
 * list fragment is updated to match. Cancel, edit and new-record events only switch the form mode
 * or the bound item. The repository is set after construction through setRepository, and the list
 * fragment is looked up through the view's activity each time it is needed.
 */
package com.ralteto.barcodeapp.presenter;

import android.widget.ArrayAdapter;

import app.FeatureFlags;
import app.command.DeleteRecordCommand;
import app.command.SaveRecordCommand;
import app.command.UpdateRecordCommand;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.events.event.CancelEvent;
import app.events.event.EditEvent;
import app.events.event.NewRecordEvent;
import app.model.FormMode;
import app.model.StockItem;
import app.tools.Messages;
import app.util.ViewUtils;
import com.ralteto.barcodeapp.view.BarcodeListActivity;
import com.ralteto.barcodeapp.view.BarcodeListFragment;
import com.ralteto.barcodeapp.view.BusinessCardDetailFragment;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

/**
 * The implementation of the MVP presenter,
 * responsible for interactions between the model and view
 * of the 'code' entity (do not confuse with MVP presenter as
 * UI presentation layout).
 * 
 */

public class CodeDetailPresenter implements MediatorSubscriber {

	private ResultStore repository;


	private BusinessCardDetailFragment view;

	public CodeDetailPresenter(BusinessCardDetailFragment view) {
		this.view = view;

	}

	private BarcodeListFragment getListFragment() {
		BarcodeListFragment listFragment = (BarcodeListFragment) view.getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.businesscard_list);
		return listFragment;
	}

	public void setRepository(ResultStore repository) {

		this.repository = repository;
	}


	/**
	 * Saves a new record into the data store.
	 */
	@MediatorEventHandler
	public void handle(SaveRecordCommand save) {
		// With the feature flag on, a new record is refused with a message once the store holds 10
		// or more results.
		if(FeatureFlags.isEnabled()){
						if(this.repository.countResults()>=10){
							Messages.showMessage(view.getActivity(), this.view.getString(R.string.maxRecordCoundReached));
							return;
						}
							
						}
		StockItem item = save.getItem();

		try {
			// The view's saveItem step runs before the insert. An exception from either is caught
			// and shown in a toast, and the form mode is left unchanged.
			view.saveItem();
			repository.insert(item);


			ViewUtils.showLongToast(view.getActivity(),view.getString(R.string.saveSuccessMessage));
			view.setMode(FormMode.READ);
			view.setReadOnly(true);
			// Only the list activity holds the list fragment; in other hosts the item is just
			// saved.
			if (view.getActivity() instanceof BarcodeListActivity) {
				BarcodeListFragment fragment = getListFragment();
				fragment.addItem(item);
			}

		} catch (Exception e) {
			ViewUtils.showLongToast(view.getActivity(),"Error: " + e + " id:" + item.getId());
			e.printStackTrace();
		}
	}

	@MediatorEventHandler
	public void handle(DeleteRecordCommand delete) {
		
		repository.delete(delete.getItem());
		ViewUtils.showLongToast(view.getActivity(), view.getString(R.string.deleteSuccessMessage));
		// In the list activity, the deleted item is removed from the list and the form is cleared
		// with an empty item; in other hosts the activity is finished.
		if (view.getActivity() instanceof BarcodeListActivity) {
			BarcodeListFragment fragment = getListFragment();
			fragment.removeItem(delete.getItem());
			view.bind(new StockItem());
			view.setMode(FormMode.READ);

		} else {
			view.getActivity().finish();
		}
	}

	@MediatorEventHandler
	public void handle(UpdateRecordCommand update) {
		StockItem item = update.getItem();
		try {
			view.saveItem();
			repository.update(item);
			ViewUtils.showLongToast(view.getActivity(), view.getString(R.string.updateSuccessMessage));
			view.setMode(FormMode.READ);
			view.setReadOnly(true);
			// The same item object was updated in place, so the list only needs redrawing through
			// its adapter, not a new entry.
			if (view.getActivity() instanceof BarcodeListActivity) {
				BarcodeListFragment fragment = getListFragment();
				((ArrayAdapter<StockItem>) fragment.getListAdapter()).notifyDataSetChanged();

			}
		} catch (Exception e) {
			ViewUtils.showLongToast(view.getActivity(), "Error: " + e + " id:" + item.getId());
			e.printStackTrace();
		}
	}

	@MediatorEventHandler
	public void handle(CancelEvent event) {
		view.setMode(FormMode.READ);
		view.bind(view.getStockItem());
	}

	@MediatorEventHandler
	public void handle(EditEvent event) {
		// An item without an id hasn't been stored yet, so editing it continues as a new record
		// rather than as an update.
		view.setMode(view.getStockItem().getId() == null ? FormMode.NEW_RECORD : FormMode.EDIT);
	}
	@MediatorEventHandler
	public void handle(NewRecordEvent event) {

		view.setMode(FormMode.NEW_RECORD);
		view.bind(new StockItem());
	}


}

package com.ralteto.barcodeapp.presenter;

import android.content.Intent;

import app.events.MediatorSubscriber;
import app.events.event.DataEvent;
import app.model.FormMode;
import app.model.StockItem;
import com.ralteto.barcodeapp.view.BarcodeDetailActivity;
import com.ralteto.barcodeapp.view.BarcodeListActivity;
import com.ralteto.barcodeapp.view.BusinessCardDetailFragment;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

/**
 * The list presenter for {@link StockItem} entity view which is
 * responsible for giving the detail fragment/activity proper
 * interaction with the list.
 * 
 */

public class CodeListPresenter implements MediatorSubscriber {

	private BarcodeListActivity listActivity;

	public CodeListPresenter(BarcodeListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@MediatorEventHandler
	public void handle(DataEvent event) {
		StockItem item = (StockItem) event.getValue();
		// Two-pane mode shows the item in the detail fragment beside the list; single-pane mode
		// starts a detail activity and passes only the id.
		if (listActivity.isTwoPane()) {
			/* If two pane mode is supported then show detail fragment */
			BusinessCardDetailFragment fragment = (BusinessCardDetailFragment) listActivity
					.getSupportFragmentManager().findFragmentById(R.id.businesscard_detail_container);
			// The image is loaded separately by id because it is not part of the list item.
			item.setImage(fragment.getDatabase().loadImageById(item.getId()));
			fragment.bind(item);
			fragment.setMode(FormMode.READ);
		} else {
			/* If two pane mode is not supported then show detail activity */
			Intent detailIntent = new Intent(listActivity, BarcodeDetailActivity.class);
			detailIntent.putExtra("item_id", item.getId());
			listActivity.startActivity(detailIntent);
		}
	}
}

/*
 * Turns a StokSelectEvent into navigation: it starts StokYonetimiActivity from the list activity
 * and passes the selected record's id as the "item_id" extra.
 */
package com.ralteto.barcodeapp.presenter;

import android.content.Intent;

import app.events.MediatorSubscriber;
import app.model.RecordRef;
import app.db.ResultStore;
import app.shared.stock.events.StokSelectEvent;

import com.ralteto.barcodeapp.view.StokListActivity;
import com.ralteto.barcodeapp.view.StokYonetimiActivity;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

public class StokListPresenter implements MediatorSubscriber {
	private StokListActivity listActivity;
	
	public StokListPresenter(StokListActivity stokActivity){
		this.listActivity= stokActivity;
	}
	
/**
 * Ignores the repository, since this presenter reads nothing from storage.
 */
public void setRepository(ResultStore repository) {
		
	}
	
	@MediatorEventHandler
	public void handle(StokSelectEvent event) {
		RecordRef ref = event.getRecord();
		Intent newIntent = new Intent(listActivity, StokYonetimiActivity.class);
		newIntent.putExtra("item_id", ref.getRecordId());
		listActivity.startActivity(newIntent);
	}
}

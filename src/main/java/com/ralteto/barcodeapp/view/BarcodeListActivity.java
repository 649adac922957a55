/*
 * Shows the record list and, on layouts that include a detail container, a detail pane beside it,
 * with twoPane recording which layout was inflated. Bus events go to a CodeListPresenter that is
 * registered only while the activity is resumed. Results from the scan screen become the list's
 * search text. Picked images are scaled into the editImage button the same way as on the detail
 * screen.
 */
package com.ralteto.barcodeapp.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import app.events.MediatorBus;
import app.events.event.DataEvent;
import app.model.StockItem;
import app.tools.TipDialogs;

import com.ralteto.barcodeapp.presenter.CodeListPresenter;
import com.ralteto.barcodeapppro.R;

public class BarcodeListActivity extends AppCompatActivity {
	private boolean twoPane;
	private CodeListPresenter codeListPresenter;

	public boolean isTwoPane() {
		return twoPane;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 4 is the one the list fragment's scan button uses for ScanForResultActivity.
		// Setting the returned "scanResult" text fires the search field's watcher, which filters
		// the list.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				((BarcodeListFragment) getSupportFragmentManager().findFragmentById(R.id.businesscard_list)).setSearchText(data.getStringExtra("scanResult"));
			}

		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			try {
				Uri imageUri = data.getData();
				getContentResolver().openInputStream(imageUri).close();

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				ImageButton editImageview = findViewById(R.id.editImage);
				Bitmap srcBitmap = BitmapFactory.decodeFile(picturePath);
				int newWidth = 200;
				int srcWidth = srcBitmap.getWidth();
				int srcHeight = srcBitmap.getHeight();
				// Scaled to 200 pixels wide with the aspect ratio kept, so a 1000×500 image
				// becomes 200×100.
				float newHeight = (float) (srcHeight * newWidth) / srcWidth;
				srcBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, (int) newHeight, false);
				editImageview.setImageBitmap(srcBitmap);
			} catch (Exception e) {
				Toast.makeText(BarcodeListActivity.this, "Error occured. Try again!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesscard_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only the two-pane layout has the detail container, so its presence decides the mode.
		// Two-pane mode gets single-row selection and a detail fragment given id -1.
		if (findViewById(R.id.businesscard_detail_container) != null) {
			twoPane = true;
			BarcodeListFragment fragment = (BarcodeListFragment) getSupportFragmentManager().findFragmentById(R.id.businesscard_list);
			fragment.setSingleChoiceMode(true);
			Bundle arguments = new Bundle();
			arguments.putLong("item_id", -1L);
			Fragment detailFragment = new BusinessCardDetailFragment();
			detailFragment.setArguments(arguments);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.replace(R.id.businesscard_detail_container, detailFragment);
			fragmentTransaction.commit();
			TipDialogs.showCrudTip(this);
		} else {
			// In single-pane mode, the new-record button posts a DataEvent with a fresh, empty
			// StockItem for the presenter to act on.
			Button yeniKaydetButton = findViewById(R.id.buttonYeniKayit);
			yeniKaydetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MediatorBus.instance.post(new DataEvent(new StockItem()));
				}
			});
		}
		// Created at the end of onCreate, so it exists before onResume registers it on the bus.
		codeListPresenter = new CodeListPresenter(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Unregistering on pause keeps bus events from reaching this presenter while another
		// screen is in front; onResume registers it again.
		MediatorBus.instance.unregister(codeListPresenter);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MediatorBus.instance.register(codeListPresenter);
		super.onResume();
	}

}

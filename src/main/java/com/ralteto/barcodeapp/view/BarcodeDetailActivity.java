/*
 * Hosts a BusinessCardDetailFragment for the record whose id arrives in the "item_id" extra, and
 * fills the editImage button with a picked image. The image comes back as the result for request
 * code 100. Its URI is resolved to a file path through MediaStore, decoded, scaled to 200 pixels
 * wide with the aspect ratio kept, and shown. Any failure along that path ends in a single error
 * toast.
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
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.Toast;

import app.tools.TipDialogs;

import com.ralteto.barcodeapppro.R;

public class BarcodeDetailActivity extends AppCompatActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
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
				// The height follows the width proportionally: an 800×600 image gives 600*200/800
				// = 150, so the button shows 200×150.
				float newHeight = (float) (srcHeight * newWidth) / srcWidth;
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, (int) newHeight, false);
				editImageview.setImageBitmap(scaledBitmap);
				// createScaledBitmap hands back the source itself when no scaling is needed
				if (scaledBitmap != srcBitmap) {
					srcBitmap.recycle();
				}
			} catch (Exception e) {
				Toast.makeText(BarcodeDetailActivity.this, "Error occured. Try again!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesscard_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The fragment is added only on first creation; after recreation the saved state restores
		// it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// A missing extra yields -1, which is passed on to the fragment unchanged.
			long itemId = getIntent().getLongExtra("item_id", -1L);
			arguments.putLong("item_id", itemId);
			Fragment fragment = new BusinessCardDetailFragment();
			fragment.setArguments(arguments);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.businesscard_detail_container, fragment);
			fragmentTransaction.commit();
			
		}
		TipDialogs.showCrudTip(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up to the list screen.
			NavUtils.navigateUpTo(this, new Intent(this, BarcodeListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

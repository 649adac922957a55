/*
 * Exports stored records to an .xls file on external storage, then offers to open it. A request is
 * checked for mounted storage and a non-blank file name before ExportTask runs. The task reads
 * column labels from preferences on the UI thread, then builds an options map of sheet names,
 * headers and the file name in the background and hands it to the store's exportRecords.
 * Afterwards it refreshes the activity's file list and shows a dialog with the returned count and
 * a button that opens the file through a content URI. setExporter must be called before a request
 * arrives.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import app.command.ExportRequestCommand;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.util.StorageUtils;
import app.util.ViewUtils;
import com.ralteto.barcodeapp.home.ExportActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExportPresenter implements MediatorSubscriber {
	private ExportActivity activity;
	private ResultStore exporter;

	public ExportPresenter(ExportActivity activity) {
		this.activity = activity;
	}

	public void setExporter(ResultStore exporter) {
		this.exporter = exporter;
	}

	@MediatorEventHandler
	public void handle(ExportRequestCommand export) {
		// Storage is checked first, so with no card mounted the user sees that message even when
		// the file name is also empty.
		if  (!StorageUtils.isExternalStorageMounted()) {
			ViewUtils.showLongToast(activity, activity.getString(R.string.alertSdcardNotMounted));
			return;
		}
		ExportTask exportTask = new ExportTask();
		String fileName = export.getFileName();
		if(fileName==null||fileName.trim().isEmpty()){
			ViewUtils.showLongToast(activity, activity.getString(R.string.messageEmptyFileName));
			return;
		}
		// The extension is added here: typing "stock" produces "stock.xls", the name used both for
		// the export and for opening the file later.
		exportTask.execute(fileName + ".xls");
	}

	private class ExportTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Created and shown in onPreExecute, and dismissed in onPostExecute.
		 */
		ProgressDialog progressDialog;
		private String fileName;
		/**
		 * These labels are filled in onPreExecute, which AsyncTask runs on the UI thread before
		 * doInBackground, so they are set before the options map reads them.
		 */
		private String codeLabel;

		private String itemLabel;
		private String noteLabel;
		private String priceLabel;
		@Override
		protected Integer doInBackground(String... params) {
			fileName = params[0];
			// Each key pairs a sheet name, a column header or the file name with its text for
			// exportRecords; the header texts are upper-cased like the preference labels.
			Map<String,String> options=new HashMap<String, String>();
			options.put("sheetName",activity.getString(R.string.sheetName));
			options.put("stokSheetName",activity.getString(R.string.stokSheetName));
			options.put("columnNameCode", codeLabel);
			options.put("itemText", itemLabel);
			options.put("noteText", noteLabel);
			options.put("priceText", priceLabel);
			options.put("stokAlisFiyati",activity.getString(R.string.stokAlisFiyati).toUpperCase());
			options.put("stokAdet",activity.getString(R.string.stokAdet).toUpperCase() );
			options.put("stokToplamGiris",activity.getString(R.string.stokToplamGiris).toUpperCase() );
		    options.put("stokToplamCikis",activity.getString(R.string.stokToplamCikis).toUpperCase() );
			options.put("stokToplamAlis",activity.getString(R.string.toplamAlisLabel).toUpperCase()  );
			options.put("stokToplamSatis",activity.getString(R.string.toplamSatisLabel).toUpperCase() );
			options.put("fileName",fileName);
		
			options.put("tarih",activity.getString(R.string.tarih).toUpperCase());
			options.put("hareketTur",activity.getString(R.string.hareketTur).toUpperCase() );
			options.put("hareketAdet",activity.getString(R.string.hareketAdet).toUpperCase() );
			options.put("hareketAciklama",activity.getString(R.string.hareketAciklama).toUpperCase() );
			
			
			// The folder name passed here is the same one the open button later uses to locate the
			// file.
			return exporter.exportRecords("qrcode_reader_exports", options);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the export; result is the integer exportRecords
			// returned, shown in front of the success message.
			progressDialog.dismiss();
			activity.refreshFileList();
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setMessage(result + " " + activity.getString(R.string.messageExportSuccess))
					.setTitle(activity.getString(R.string.titleExportSuccess));
			alert.setPositiveButton(activity.getString(R.string.btnOpenFile),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Rebuilds the export location from the external storage root and
							// fileName, for example root + "/qrcode_reader_exports/stock.xls".
							String exportDirectoryPath = Environment.getExternalStorageDirectory()
									+ "/qrcode_reader_exports/" + fileName;
							File file = new File(exportDirectoryPath);
							Intent intent = new Intent(
									Intent.ACTION_VIEW);

							// A content URI under the package's ".provider" authority is used
							// instead of a file path, and the read-grant flag below lets the
							// receiving app open it.
							Uri uri = FileProvider.getUriForFile(
									activity, activity.getApplicationContext().getPackageName() + ".provider", file);
							intent
									.setDataAndType(uri,
											"application/vnd.ms-excel");
					
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// If no installed app can view the Excel type, a toast is shown
							// instead.
							try {
								activity.startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								ViewUtils.showLongToast(
										activity,
										activity.getString(R.string.messageNoAppForExcel));
							}

						}
					});
			alert.setNegativeButton(activity.getString(R.string.btnCloseDialog),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog dialog = alert.create();
			dialog.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.show();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// Each label falls back to its string resource when the user hasn't set a custom name,
			// and is then upper-cased.
			codeLabel = prefs.getString("customCode",
					activity.getString(R.string.code));
			codeLabel=codeLabel.toUpperCase();
			itemLabel = prefs.getString("customItem",
					activity.getString(R.string.item));
			itemLabel=itemLabel.toUpperCase();
			priceLabel = prefs.getString("customPrice",
					activity.getString(R.string.price));
			priceLabel=priceLabel.toUpperCase();
			noteLabel = prefs.getString("customNote",
					activity.getString(R.string.note2));
			noteLabel=noteLabel.toUpperCase();
		}
	}
}

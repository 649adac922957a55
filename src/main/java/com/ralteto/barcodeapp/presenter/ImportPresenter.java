/*
 * Confirms and runs an import of the file named in an import request event. After the user accepts
 * the dialog, an AsyncTask calls the repository's importFromFile on a background thread while a
 * progress dialog is shown. The value it returns is then reported in a toast. The repository must
 * be set before the user confirms.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.stock.domain.calc.ImportRequestEvent;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.util.ViewUtils;

import com.ralteto.barcodeapp.home.ImportActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

public class ImportPresenter implements MediatorSubscriber {
    private ResultStore repository;
    private final ImportActivity activity;

    public ImportPresenter(ImportActivity activity) {
        this.activity = activity;
    }

    public void setRepository(ResultStore repository) {
        this.repository = repository;
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so the progress dialog already
     * exists when onPostExecute dismisses it.
     */
    private class ImportTask extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(String... input) {
            return repository.importFromFile(input[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // A negative value counts as failure. Otherwise the value is put in front of the
            // success text, so 12 shows "12 " followed by the message.
            if(result < 0) {
                ViewUtils.showLongToast(activity, activity.getString(R.string.messageImportFailed));
            } else {
                ViewUtils.showLongToast(activity, result + " " + activity.getString(R.string.messageImportSuccess));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
        }
    }

    @MediatorEventHandler
    public void handle(ImportRequestEvent event) {
        final String filePath = event.getFilePath();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.importDialogMessage) + " " + event.getFilePath()).setTitle(activity.getString(R.string.homeImport));
        builder.setPositiveButton(activity.getString(R.string.btnStartImport), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new task is created for each confirmation, since an AsyncTask instance can be
                // executed only once.
                new ImportTask().execute(filePath);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

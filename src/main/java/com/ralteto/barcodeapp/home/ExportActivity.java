/*
 * Screen that starts spreadsheet exports and shares files already exported. It asks for write
 * access to external storage and shows where exports go. When the export button is tapped, it
 * posts an ExportRequestCommand carrying the typed file name on MediatorBus. The ExportPresenter
 * is given the ResultStore and is on the bus only while the activity is resumed. Tapping a listed
 * .xls file sends it to another app through a FileProvider URI.
 */
package com.ralteto.barcodeapp.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ResultStore;
import app.events.MediatorBus;
import app.command.ExportRequestCommand;
import app.util.StorageUtils;

import com.ralteto.barcodeapp.presenter.ExportPresenter;
import com.ralteto.barcodeapppro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ExportActivity extends AppCompatActivity {
    private ExportPresenter presenter;
    private ResultStore store;
    private ListView fileListView;

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // requestPermissions returns at once and the answer arrives later, so onCreate carries on
        // without waiting for it.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    public int refreshFileList() {
        // Reuses ImportActivity's static lister, so both screens list the same
        // qrcode_reader_exports folder.
        ArrayList<String> xlsFiles = ImportActivity.listXlsFiles("qrcode_reader_exports");
        ((ArrayAdapter) this.fileListView.getAdapter()).clear();
        Iterator<String> it = xlsFiles.iterator();
        while (it.hasNext()) {
            ((ArrayAdapter) this.fileListView.getAdapter()).add(it.next());
        }
        this.fileListView.refreshDrawableState();
        // Returns how many .xls files were found, which is 0 when the folder is missing.
        return xlsFiles.size();
    }

    protected boolean isPermissionRequired() {
        // Runtime permission requests only exist from API 23, the one after LOLLIPOP_MR1.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isPermissionRequired()) {
            requestStoragePermission();
        }
        this.presenter = new ExportPresenter(this);
        this.store = new ResultStore(this);
        this.store.open();
        this.presenter.setExporter(this.store);
        TextView textView = findViewById(R.id.tvDestinationOnExport);
        String destination = getString(R.string.exportDestination);
        final EditText fileName = findViewById(R.id.editTextFileName);
        // When storage is not mounted, the label shows the alert instead; otherwise the
        // destination text is followed by the storage root path and /qrcode_reader_exports.
        String message = !StorageUtils.isExternalStorageMounted() ? getString(R.string.alertSdcardNotMounted) : destination + Environment.getExternalStorageDirectory().getAbsolutePath() + "/qrcode_reader_exports";
        textView.setText(message);
        findViewById(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file name is read at click time, not when the listener is created; the
                // command reaches the presenter only while it is registered, between onResume and
                // onPause.
                MediatorBus.instance.post(new ExportRequestCommand(fileName.getText().toString()));
            }
        });
        this.fileListView = findViewById(R.id.exports_file_listview);
        // Backed by a growable ArrayList because an adapter built from a plain array is
        // fixed-size, and its clear and add throw UnsupportedOperationException.
        this.fileListView.setAdapter(new ArrayAdapter(this, R.layout.file_row, R.id.file_row_label, new ArrayList()));
        // Must come after setAdapter, because refreshFileList reads the current adapter.
        refreshFileList();
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String fileName = (String) ExportActivity.this.fileListView.getItemAtPosition(position);
                String filePath = Environment.getExternalStorageDirectory() + "/qrcode_reader_exports/" + fileName;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                File imageFileToShare = new File(filePath);
                // The authority is the package name plus .provider and must match a FileProvider
                // declared in the manifest whose paths cover this folder; otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(ExportActivity.this, ExportActivity.this.getApplicationContext().getPackageName() + ".provider", imageFileToShare);
                // grant the receiving app read access to the shared file
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("application/vnd.ms-excel");
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                ExportActivity.this.startActivity(Intent.createChooser(sendIntent, ExportActivity.this.getString(R.string.shareFile)));
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, HomePageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the presenter before closing the store it was given; onResume reverses both
     * steps.
     */
    public void onPause() {
        MediatorBus.instance.unregister(this.presenter);
        this.store.close();
        super.onPause();
    }

    public void onResume() {
        MediatorBus.instance.register(this.presenter);
        this.store.open();
        super.onResume();
    }
}

/*
 * Screen that lists the .xls files in the qrcode_reader_exports folder on external storage and
 * imports the one the user taps. A tap posts an ImportRequestEvent with the file name on
 * MediatorBus. The ImportPresenter, which is given the ResultStore, is on the bus only between
 * onResume and onPause. The listing helper is static and is also used by ExportActivity. A message
 * line reports an empty folder or unmounted storage.
 */
package com.ralteto.barcodeapp.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ResultStore;
import app.events.MediatorBus;
import app.stock.domain.calc.ImportRequestEvent;
import app.util.StorageUtils;

import com.ralteto.barcodeapp.presenter.ImportPresenter;
import com.ralteto.barcodeapppro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ImportActivity extends AppCompatActivity {
    private ImportPresenter presenter;
    private ResultStore store;
    private ListView fileListView;
    private TextView messageView;

    /**
     * Returns bare file names, not paths, of regular files in the storage root's path subfolder
     * whose names end in .xls. The check is case-sensitive, so a.XLS and a.xlsx are left out. The
     * order is whatever listFiles gives, which is not guaranteed.
     */
    public static ArrayList<String> listXlsFiles(String path) {
        ArrayList<String> fileList = new ArrayList<>();
        File storageRoot = Environment.getExternalStorageDirectory();
        File exportDirectory = new File(storageRoot, path);
        // listFiles gives null when the folder is missing, is not a directory, or cannot be read,
        // so the list comes back empty in those cases.
        if (exportDirectory.listFiles() == null) {
            return fileList;
        }
        for (File f : exportDirectory.listFiles()) {
            if (f.isFile() && f.getName().endsWith(".xls")) {
                fileList.add(f.getName());
            }
        }
        return fileList;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermission() {
        // Asks for read access only, under the same request code 200 that ExportActivity uses for
        // write access.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    public int refreshFileList() {
        ArrayList<String> xlsFiles = listXlsFiles("qrcode_reader_exports");
        // A new fixed-size array and a new adapter replace the old ones on each refresh, so
        // earlier rows never remain.
        String[] strings = new String[xlsFiles.size()];
        int i = 0;
        Iterator<String> it = xlsFiles.iterator();
        while (it.hasNext()) {
            strings[i] = it.next();
            i++;
        }
        this.fileListView.setAdapter(new ArrayAdapter(this, R.layout.file_row, R.id.file_row_label, strings));
        this.fileListView.refreshDrawableState();
        return xlsFiles.size();
    }

    protected boolean isPermissionRequired() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isPermissionRequired()) {
            requestStoragePermission();
        }
        this.presenter = new ImportPresenter(this);
        this.store = new ResultStore(this);
        this.store.open();
        this.presenter.setRepository(this.store);
        this.messageView = findViewById(R.id.textViewImportMessage);
        this.fileListView = findViewById(R.id.file_listview);
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the name travels in the event; the folder is not part of it.
                MediatorBus.instance.post(new ImportRequestEvent((String) ImportActivity.this.fileListView.getItemAtPosition(position)));
            }
        });
        if (StorageUtils.isExternalStorageMounted()) {
            // With storage mounted, an empty listing shows noFileToList, and the return skips the
            // unmounted alert below.
            if (refreshFileList() < 1) {
                this.messageView.setText(getString(R.string.noFileToList));
            }
            return;
        }
        this.messageView.setText(getString(R.string.alertSdcardNotMounted));
    }

    /**
     * onCreate lists the folder before the storage permission can be granted, so a grant lists it
     * again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the requestCode or grant outcome. && skips the refresh when storage is
        // unmounted, and the message is cleared only when the refreshed folder holds at least one
        // file.
        if (StorageUtils.isExternalStorageMounted() && refreshFileList() > 0) {
            this.messageView.setText("");
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, HomePageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters and closes in the reverse order of onResume.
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

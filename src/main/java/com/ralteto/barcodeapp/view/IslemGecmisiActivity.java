/*
 * Shows the movement history of one item, whose code and name come from the intent extras
 * "item_code" and "item_name". The list is filled from database.findMovementsByCode for that code.
 * The database is opened in onCreate, closed in onPause and reopened in onResume, and the
 * presenter is on MediatorBus only while the activity is resumed. reloadHistory is the public
 * refresh that queries again with the same code.
 */
package com.ralteto.barcodeapp.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ResultStore;
import app.events.MediatorBus;
import app.model.HistoryEntry;
import app.tools.HistoryAdapter;

import com.ralteto.barcodeapp.presenter.IslemGecmisiPresenter;
import com.ralteto.barcodeapppro.R;

import java.util.List;

public class IslemGecmisiActivity extends AppCompatActivity {

    private IslemGecmisiPresenter presenter;
    private ResultStore database;
    private HistoryAdapter adapter;
    public String getItemCode() {
        return
                getIntent().getStringExtra("item_code");
    }

    /**
     * Empties the adapter and re-adds every entry returned for the intent's code, then notifies
     * the list once at the end instead of once per entry.
     */
    public void reloadHistory() {
        adapter.clear();
        String code = getIntent().getStringExtra("item_code");
        List<HistoryEntry> entries = database.findMovementsByCode(code);
        for (HistoryEntry item : entries) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islem_gecmisi_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new IslemGecmisiPresenter(this);
        database = new ResultStore(this);
        database.open();
        presenter.setRepository(database);

        String code = getIntent().getStringExtra("item_code");
        String item = getIntent().getStringExtra("item_name");
        TextView codeTv = findViewById(R.id.gecmisTvCode);
        TextView itemTv = findViewById(R.id.gecmisTvItem);
        codeTv.setText(code);
        itemTv.setText(item);

        // The initial query result is handed straight to the adapter; if the extra is missing,
        // code is null and that null is passed to the query.
        List<HistoryEntry> list = database.findMovementsByCode(code);
        ListView listView = findViewById(R.id.gecmisListView);
        adapter = new HistoryAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * The home/up action simply finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters before closing the store, so no bus event reaches the presenter while the
     * database is closed; onResume reverses both steps.
     */
    @Override
    public void onPause() {
        MediatorBus.instance.unregister(presenter);
        database.close();
        super.onPause();
    }


    @Override
    public void onResume() {
        MediatorBus.instance.register(presenter);
        database.open();
        super.onResume();
    }
}

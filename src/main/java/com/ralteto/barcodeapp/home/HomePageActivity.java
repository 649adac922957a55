/*
 * Home dashboard made of a grid of eleven icons built from the static dashboardItems table, plus
 * an options menu. DashboardAdapter draws one cell per table entry. A tap passes its grid position
 * to onItemClick, which maps that position to a screen or an external link, so the table order and
 * the switch cases have to stay in step. Menu items open help, settings, a share chooser, or web
 * and store pages.
 */
package com.ralteto.barcodeapp.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.tools.TipDialogs;

import com.ralteto.barcodeapp.view.BarcodeListActivity;
import com.ralteto.barcodeapp.view.HesapModeActivity2;
import com.ralteto.barcodeapp.view.SatisRaporuActivity;
import com.ralteto.barcodeapp.view.ScanActivity;
import com.ralteto.barcodeapp.view.SettingsActivity;
import com.ralteto.barcodeapp.view.StokHareketleriActivity;
import com.ralteto.barcodeapp.view.StokListActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.activity.FacebookView;

public class HomePageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Indexed by grid position; it is filled once in the static block below and read by both the
     * adapter and onItemClick through that index.
     */
    static final DashboardItem[] dashboardItems;

    static class DashboardAdapter extends BaseAdapter {
        private Context context;

        /**
         * Caches a cell's two views so that recycled cells skip findViewById.
         */
        static class IconViewHolder {
            public ImageView icon;
            public TextView label;
        }

        public DashboardAdapter(Context context) {
            this.context = context;
        }

        /**
         * Eleven cells, one per table entry, so positions run from 0 to 10.
         */
        public int getCount() {
            return HomePageActivity.dashboardItems.length;
        }

        public DashboardItem getItem(int i) {
            return null;
        }

        /**
         * The id is the position itself; e.g. the fourth cell has id 3.
         */
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * A null v means there is no cell to recycle, so the layout is inflated and the holder is
         * stored in its tag. A recycled cell still shows an earlier item, so the icon and the
         * label are both set again on every call.
         */
        public View getView(int pos, View v, ViewGroup group) {
            IconViewHolder holder;
            if (v == null) {
                // Inflated without a parent, so layout attributes on the XML root are not applied
                // as layout params.
                v = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dashboard_icon, null);
                holder = new IconViewHolder();
                holder.label = v.findViewById(R.id.dashboard_icon_text);
                holder.icon = v.findViewById(R.id.dashboard_icon_img);
                v.setTag(holder);
            } else {
                holder = (IconViewHolder) v.getTag();
            }
            holder.icon.setImageResource(HomePageActivity.dashboardItems[pos].iconRes);
            // labelRes is a string resource id, resolved through the context on each call.
            holder.label.setText(this.context.getString(HomePageActivity.dashboardItems[pos].labelRes));
            return v;
        }
    }

    static class DashboardItem {
        final int iconRes;
        final int labelRes;

        public DashboardItem(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    static {
        // The size of 11 and the slot order fix the grid: slot n is cell n and must match case n
        // in onItemClick.
        dashboardItems = new DashboardItem[11];
        dashboardItems[0] = new DashboardItem(R.drawable.pro, R.string.homeStart);
        dashboardItems[1] = new DashboardItem(R.drawable.cart, R.string.homeHesapMode);
        dashboardItems[2] = new DashboardItem(R.drawable.stock, R.string.homeStok);
        dashboardItems[3] = new DashboardItem(R.drawable.fast_stock_in, R.string.homeFastStokIn);
        dashboardItems[4] = new DashboardItem(R.drawable.homedb, R.string.homeResults);
        dashboardItems[5] = new DashboardItem(R.drawable.stok_hareketleri, R.string.homeHareketler);
        dashboardItems[6] = new DashboardItem(R.drawable.satis_raporu, R.string.homeSatisRaporu);
        dashboardItems[7] = new DashboardItem(R.drawable.export, R.string.homeExport);
        dashboardItems[8] = new DashboardItem(R.drawable.import_icon, R.string.homeImport);
        dashboardItems[9] = new DashboardItem(R.drawable.settings, R.string.settings);
        dashboardItems[10] = new DashboardItem(R.drawable.demo, R.string.homeUserManual);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // The adapter supplies the cells, and this activity itself is the click listener.
        GridView gridView = findViewById(R.id.dashboard_grid);
        gridView.setAdapter(new DashboardAdapter(this));
        gridView.setOnItemClickListener(this);
        // Runs on every creation of this screen, including recreation after a configuration
        // change.
        TipDialogs.showPrivacyPolicyTip(this);
    }

    /**
     * Returning true makes the inflated menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_action_menu, menu);
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Intent i = null;
        switch (pos) {
            // The position comes straight from the grid; e.g. tapping cell 2 (homeStok) opens
            // StokListActivity.
            case 0:
                i = new Intent(this, ScanActivity.class);
                break;
            case 1:
                i = new Intent(this, HesapModeActivity2.class);
                break;
            case 2:
                i = new Intent(this, StokListActivity.class);
                break;
            // Slot 3 reuses ScanActivity and marks itself with the string extra stok set to
            // "true", not a boolean.
            case 3:
                i = new Intent(this, ScanActivity.class);
                i.putExtra("stok", "true");
                break;
            case 4:
                i = new Intent(this, BarcodeListActivity.class);
                break;
            case 5:
                i = new Intent(this, StokHareketleriActivity.class);
                break;
            case 6:
                i = new Intent(this, SatisRaporuActivity.class);
                break;
            case 7:
                i = new Intent(this, ExportActivity.class);
                break;
            case 8:
                i = new Intent(this, ImportActivity.class);
                break;
            case 9:
                i = new Intent(this, SettingsActivity.class);
                break;
            case 10:
                // Opens the manual link directly and leaves i null, so the startActivity below is
                // skipped. If no app can view the URI, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.userManualLink))));
                break;
            case 11:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareMessage));
                sendIntent.setType("text/plain");
                i = Intent.createChooser(sendIntent, getString(R.string.homeShare));
                break;
            case 12:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://search?q=pub:\"Example Studio\""));
                startActivity(marketIntent);
                break;
            case 13:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebookPageUrl))));
                break;
            case 14:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.demoVideo))));
                break;
            case 15:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.hakkimdaLink))));
                break;
        }
        // Only the cases that set i start their activity here; the cases that call startActivity
        // themselves leave i null.
        if (i != null) {
            startActivity(i);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Each handled item returns true to mark the click as consumed; any other id, including
        // the up button, falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_howToUse:
                startActivity(new Intent(this, YardimSayfasi.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareMessage));
                intent.setType("text/plain");
                // Wrapping the intent in a chooser makes the system ask each time which app to
                // share with.
                i = Intent.createChooser(intent, getString(R.string.homeShare));
                startActivity(i);
                return true;
            case R.id.action_like:
                startActivity(new Intent(this, FacebookView.class));
                return true;
            case R.id.action_demo:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.demoVideo))));
                return true;
            case R.id.action_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policyLink))));
                return true;
            case R.id.action_hakkimizda:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.hakkimdaLink))));
                return true;
            case R.id.action_twitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_studio")));
                return true;
            case R.id.action_insta:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_studio/")));
                return true;
            case R.id.action_moreApp:
                // A market: URI needs an installed app that handles that scheme; without one,
                // startActivity throws ActivityNotFoundException.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=pub:Example Studio"));
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

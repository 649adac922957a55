/*
 * setUp starts the home screen and dismisses its launch dialog. Each dashboard cell and options
 * menu item is then checked by the intent it queues, which opened renders as a short string. Two
 * further tests build the help page and the web page from the intents their menu items start and
 * check what each shows.
 */
package com.ralteto.barcodeapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;
import com.ralteto.core.activity.FacebookView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard, the options menu, and the help and web pages they open. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private static final String VIEW = Intent.ACTION_VIEW + " ";
    private HomePageActivity home;
    private GridView grid;

    @Before
    public void start() {
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The launch dialog is closed, so every test starts on the bare dashboard.
        ShadowDialog.getLatestDialog().dismiss();
        grid = home.findViewById(R.id.dashboard_grid);
    }

    /** The next started intent as the screen it opens (with the "stok" extra) or what it views or sends. */
    private String opened() {
        Intent i = shadowOf(home).getNextStartedActivity();
        if (i.getComponent() != null) {
            String stok = i.getStringExtra("stok");
            // The greedy pattern strips everything up to the last dot, so
            // com.ralteto.barcodeapp.home.ExportActivity becomes ExportActivity.
            return i.getComponent().getClassName().replaceAll(".*\\.", "") + (stok == null ? "" : " stok=" + stok);
        }
        // A share item starts a chooser; its title and the wrapped send intent's action, type and
        // text are reported.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
            Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
            return i.getCharSequenceExtra(Intent.EXTRA_TITLE) + ": " + send.getAction() + " "
                    + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT);
        }
        // Anything else, such as a link, is reported as its action and data, for example
        // android.intent.action.VIEW followed by the address.
        return i.getAction() + " " + i.getDataString();
    }

    private Intent menuItem(int id) {
        // Returns the intent the selected item starts, or null if it starts none.
        home.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void dashboardCellsOpenTheirScreens() throws Exception {
        List<String> opened = new ArrayList<>();
        for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
            grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
            // The intent is peeked, not taken, so it is still queued for opened to consume.
            Intent i = shadowOf(home).peekNextStartedActivity();
            opened.add(opened());
            if (i.getComponent() != null) { // the screen comes up, then leaves the app-wide event bus
                Class<?> screen = Class.forName(i.getComponent().getClassName());
                ActivityController<? extends Activity> built = Robolectric.buildActivity(screen.asSubclass(Activity.class), i).setup();
                assertFalse(built.get().isFinishing());
                built.pause().stop().destroy();
                // Clears whatever is left queued, so the next peek sees only the next cell's
                // intent.
                shadowOf(home).clearNextStartedActivities();
            }
        }
        // Eleven cells in dashboard order: cell 3 opens the scanner with stok set to true, and the
        // last cell opens the user manual link.
        assertEquals(Arrays.asList("ScanActivity", "HesapModeActivity2", "StokListActivity",
                "ScanActivity stok=true", "BarcodeListActivity", "StokHareketleriActivity",
                "SatisRaporuActivity", "ExportActivity", "ImportActivity", "SettingsActivity",
                VIEW + home.getString(R.string.userManualLink)), opened);
    }

    @Test
    public void optionsMenuItemsDoWhatTheySay() {
        // A PopupMenu supplies a real Menu for the screen to inflate its options into.
        Menu menu = new PopupMenu(home, grid).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        List<String> opened = new ArrayList<>();
        for (int k = 0; k < menu.size(); k++) {
            // Each item must report itself as handled and start an intent, which is read in menu
            // order.
            assertTrue(home.onOptionsItemSelected(menu.getItem(k)));
            opened.add(opened());
        }
        assertEquals(Arrays.asList("YardimSayfasi", "SettingsActivity",
                home.getString(R.string.homeShare) + ": android.intent.action.SEND text/plain "
                        + home.getString(R.string.shareMessage),
                "FacebookView", VIEW + home.getString(R.string.demoVideo),
                VIEW + home.getString(R.string.policyLink), VIEW + home.getString(R.string.hakkimdaLink),
                VIEW + "https://twitter.com/example_studio", VIEW + "https://www.instagram.com/example_studio/",
                VIEW + "market://search?q=pub:Example Studio"), opened);
        // an item the menu does not hold is left to the superclass
        assertFalse(home.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_grid)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void helpPageShowsLinkedTextAndGoesUp() {
        YardimSayfasi help = Robolectric.buildActivity(YardimSayfasi.class, menuItem(R.id.action_howToUse)).setup().get();
        TextView text = help.findViewById(R.id.helpContactTv);
        Spanned shown = (Spanned) text.getText();
        assertTrue(shown.toString().startsWith("Checkout: scan items to add them to the list.\nTap a line"));
        // The first link span in the help text is a mailto link.
        assertEquals("mailto:support@example.com", shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL());
        // LinkMovementMethod makes the link spans respond to taps.
        assertTrue(text.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
        // Robolectric does not carry out Activity.navigateUpTo: the up button is shown and handled
        assertTrue((help.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // android.R.id.home is the item id the up button sends.
        assertTrue(help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void webPageLoadsItsAddressWithJavaScript() {
        FacebookView page = Robolectric.buildActivity(FacebookView.class, menuItem(R.id.action_like)).setup().get();
        WebView web = page.findViewById(R.id.facebookWebView);
        // The web view's last loaded address must be the page address string from resources.
        assertEquals(page.getString(R.string.facebookPageUrl), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}

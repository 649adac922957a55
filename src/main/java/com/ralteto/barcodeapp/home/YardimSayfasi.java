/*
 * Help screen that shows a hint message and contact text joined by two HTML line breaks, rendered
 * as HTML with tappable links. An up button leads back to HomePageActivity.
 */
package com.ralteto.barcodeapp.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralteto.barcodeapppro.R;

public class YardimSayfasi extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yardim);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tv = findViewById(R.id.helpContactTv);
        Resources resources = getResources();
        String ipucu = resources.getString(R.string.helpContact);
        // The strings are joined before parsing, so markup in either resource is interpreted by
        // Html.fromHtml.
        String message = resources.getString(R.string.hesapModeIpucuMessage) + "<br/><br/>" + ipucu;
        // Without LinkMovementMethod, links from the HTML would show but would not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(message));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, HomePageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

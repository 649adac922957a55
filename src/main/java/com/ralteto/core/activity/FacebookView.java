/*
 * Screen that shows a single web view loading the page URL from the string resources. JavaScript
 * is enabled and allowed to open windows without a user gesture.
 */
package com.ralteto.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralteto.barcodeapppro.R;
import app.resources.ResourceIds;
import app.resources.StringResources;

public class FacebookView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
        WebView wv = findViewById(ResourceIds.facebookWebView);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.loadUrl(getString(StringResources.facebookPageUrl));
	}
}

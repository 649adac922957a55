/*
 * Shows a preference screen built from the prefsettings XML resource, where the user edits the
 * stored app settings.
 */
package com.ralteto.barcodeapp.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralteto.barcodeapppro.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefsettings);
    }
}

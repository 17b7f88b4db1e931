/*
 * Shows the preference screen defined in the settings XML. The framework stores changes in the
 * default shared preferences, which is where Preferences reads them.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cynorio.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}

package org.renralor.android.g4partner.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.renralor.android.g4partner.R;

/**
 * The settings screen. It writes the default shared preferences, which PrefsSaveUtil reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

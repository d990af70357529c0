package de.dorravia.bordkasse;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the weather units and the location mode, stored in the default shared
 * preferences.
 */
public class WeatherSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wetter_settings);
    }
}

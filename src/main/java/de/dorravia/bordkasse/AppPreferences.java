/*
 * Shows a settings screen built from the email_settings resource; the PDF mailer reads the values
 * from the default shared preferences.
 */
package de.dorravia.bordkasse;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AppPreferences extends PreferenceActivity {
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        addPreferencesFromResource(R.xml.email_settings);
    }
    
}

package pt.daldator.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its only preference, "lang_list", is the language every screen reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

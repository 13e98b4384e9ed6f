/*
 * Shows the preference screen inflated from R.xml.preferences on the standard preference activity,
 * with no handling of its own.
 */
package org.talvavan.layerpainthd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面。各項目は MySetting のキーで既定の SharedPreferences に保存される。
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

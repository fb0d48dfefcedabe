package com.bridelor.simchangealarm2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.bridelor.core.common.Tools;

/**
 * Settings screen for systems before Ice Cream Sandwich: shows res/xml/preferences.xml through the
 * activity's own (deprecated) preference screen, stored in the app's default shared preferences.
 */
@SuppressWarnings("deprecation")
public class ActivitySettingsFroyo extends ActivityPreferenceBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Honeycomb (API 11-13) has an action bar: show Up there (ActivityPreferenceBase handles it)
		if (Tools.isSDKHoneycomb()) showUp();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showUp() {
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}

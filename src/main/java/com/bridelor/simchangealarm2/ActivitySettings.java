package com.bridelor.simchangealarm2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Settings screen for Ice Cream Sandwich and later: shows res/xml/preferences.xml in a
 * PreferenceFragment, which stores the values in the app's default shared preferences.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivitySettings extends ActivityPreferenceBase {

	/**
	 * Public, static and with the default constructor, so the fragment manager can recreate it.
	 */
	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Up button (ActivityPreferenceBase handles the click)
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);

		// After a recreation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
		}
	}
}

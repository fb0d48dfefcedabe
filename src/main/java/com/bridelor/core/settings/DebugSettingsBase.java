/*
 * Keeps the debug screen's settings in the shared preferences through Settings: a debug mode
 * switch, an ad provider name and a one-time flag to hide the debug button. Reads return the
 * item's default while its key is not stored, each setter commits at once, and loadDefaults fills
 * in only the keys still missing.
 */
package com.bridelor.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings used only by the debug screen.
 */
public abstract class DebugSettingsBase extends Settings {

	private static final boolean DEBUG_MODE_DEFAULT = false;
	private static final String SETTINGS_KEY_debugMode = "debug_debugMode";
	/**
	 * The key names the stored value, so renaming it loses what was stored under the old key.
	 */
	private final SettingsItem<Boolean> mItemDebugMode = new SettingsItem<Boolean>(SETTINGS_KEY_debugMode, DEBUG_MODE_DEFAULT);

	/**
	 * Empty means no provider is chosen, so no ads are shown.
	 */
	private static final String AD_PROVIDER_DEFAULT = "";
	private static final String SETTINGS_KEY_adProvider = "debug_adProvider";
	private final SettingsItem<String> mItemAdProvider = new SettingsItem<String>(SETTINGS_KEY_adProvider, AD_PROVIDER_DEFAULT);

	private static final boolean HIDE_DEBUG_BUTTON_DEFAULT = false;
	private static final String SETTINGS_KEY_hideDebugButton = "debug_hideDebugButton";
	private final SettingsItem<Boolean> mItemHideDebugButton = new SettingsItem<Boolean>(SETTINGS_KEY_hideDebugButton, HIDE_DEBUG_BUTTON_DEFAULT);

	protected DebugSettingsBase(Context ctx) {
		super(ctx);
	}

	public boolean isDebugMode() {
		return getBoolean(mItemDebugMode);
	}

	public void setDebugMode(boolean debugMode) {
		putBoolean(mItemDebugMode, debugMode);
	}

	public String getAdProvider() {
		return getString(mItemAdProvider);
	}

	public void setAdProvider(String adProvider) {
		putString(mItemAdProvider, adProvider);
	}

	public void setHideDebugButton(boolean hideDebugButton) {
		putBoolean(mItemHideDebugButton, hideDebugButton);
	}

	/**
	 * A one-time flag: true once after setHideDebugButton(true), and the read resets it, so the
	 * next read gives false.
	 */
	public boolean isHideDebugButtonOnce() {
		boolean hide = getBoolean(mItemHideDebugButton);
		if (hide)
			putBoolean(mItemHideDebugButton, false);
		return hide;
	}

	@Override
	public void loadDefaults() {
		// One editor gathers all three defaults so that one commit writes them; each putXDefault
		// skips a key already stored, so a user's choice stays.
		SharedPreferences.Editor e = getPreferences().edit();
		e = putBooleanDefault(e, mItemDebugMode);
		e = putStringDefault(e, mItemAdProvider);
		e = putBooleanDefault(e, mItemHideDebugButton);
		e.commit();
	}
}

/*
 * Typed preference settings shared by the app: forced English language, a gold purchase flag, a
 * gold trial start value, and the stored version code and name. Each setting is a SettingsItem
 * built from a public key and a default constant. Each getter or setter hands that item to the
 * typed get/put helpers of the Settings base. isLocaleRU combines the forced-English flag with the
 * device locale.
 */
package com.bridelor.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridelor.core.app.Application;

import java.util.Locale;

public abstract class ApplicationSettingsBase extends Settings {

	private static final boolean FORCE_ENGLISH_LANGUAGE_DEFAULT = false; 
	public static final String SETTINGS_KEY_forceEnglishLanguage = "app_forceEnglishLanguage";
	/**
	 * DebugTools.isDebugModeAvailable also reads this flag and refuses debug mode while it is on.
	 */
	private final SettingsItem<Boolean> mItemForceEnglishLanguage = new SettingsItem<Boolean>(SETTINGS_KEY_forceEnglishLanguage, FORCE_ENGLISH_LANGUAGE_DEFAULT);

	private static final boolean PURCHASE_GOLD_DEFAULT = false;
	public static final String SETTINGS_KEY_purchaseGold = "app_purchaseGold";
	private final SettingsItem<Boolean> mItemPurchaseGold = new SettingsItem<Boolean>(SETTINGS_KEY_purchaseGold, PURCHASE_GOLD_DEFAULT);

	private static final long TRY_GOLD_BEGIN_DEFAULT = 0L; 
	public static final String SETTINGS_KEY_tryGoldBegin = "app_tryGoldBegin";
	private final SettingsItem<Long> mItemTryGoldBegin = new SettingsItem<Long>(SETTINGS_KEY_tryGoldBegin, TRY_GOLD_BEGIN_DEFAULT);

	private static final int APPLICATION_VERSION_CODE_DEFAULT = 0;
	public static final String SETTINGS_KEY_applicationVersionCode = "app_applicationVersionCode";
	private final SettingsItem<Integer> mItemApplicationVersionCode = new SettingsItem<Integer>(SETTINGS_KEY_applicationVersionCode, APPLICATION_VERSION_CODE_DEFAULT);

	private static final String APPLICATION_VERSION_NAME_DEFAULT = "";
	public static final String SETTINGS_KEY_applicationVersionName = "app_applicationVersionName";
	private final SettingsItem<String> mItemApplicationVersionName = new SettingsItem<String>(SETTINGS_KEY_applicationVersionName, APPLICATION_VERSION_NAME_DEFAULT);
	
	protected ApplicationSettingsBase(Context ctx) {
		super(ctx);
	}

	public boolean isForceEnglishLanguage() {
		return getBoolean(mItemForceEnglishLanguage);
	}

	public void setForceEnglishLanguage(boolean forceEnglishLanguage) {
		putBoolean(mItemForceEnglishLanguage, forceEnglishLanguage);
	}

	public boolean isPurchaseGold() {
		return getBoolean(mItemPurchaseGold);
	}
	
	public void setPurchaseGold(boolean purchaseGold) {
		putBoolean(mItemPurchaseGold, purchaseGold);
	}

	public long getTryGoldBegin() {
		return getLong(mItemTryGoldBegin);
	}
	
	public void setTryGoldBegin(long tryGoldBegin) {
		putLong(mItemTryGoldBegin, tryGoldBegin);
	}

	/**
	 * Overwrites both stored values with the running build's version code and name, taken from the
	 * Application singleton.
	 */
	public void setCurrentApplicationVersion() {
		setApplicationVersionCode(Application.getInstance().getVersionCode());
		setApplicationVersionName(Application.getInstance().getVersionName());
	}
	
	public int getApplicationVersionCode() {
		return getInteger(mItemApplicationVersionCode);
	}

	public void setApplicationVersionCode(int version) {
		putInteger(mItemApplicationVersionCode, version);
	}

	public String getApplicationVersionName() {
		return getString(mItemApplicationVersionName);
	}

	public void setApplicationVersionName(String version) {
		putString(mItemApplicationVersionName, version);
	}

	/**
	 * Forced English always yields false. Otherwise the default locale's country is compared to
	 * "RU" ignoring case, so ru_RU gives true and ru_UA or en_US give false.
	 */
	public boolean isLocaleRU() {
		boolean result;
		if (isForceEnglishLanguage())
			result = false;
		else
            result = "RU".equalsIgnoreCase(Locale.getDefault().getCountry());
		return result;
	}

    @Override
    public void loadDefaults() {
        // Only the force-English item is written back with its default and committed; the other
        // items are left as they are.
        SharedPreferences.Editor e = getPreferences().edit();
        putBooleanDefault(e, mItemForceEnglishLanguage).
        commit();
    }

}

package com.bridelor.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.charset.Charset;

/**
 * Typed access to the app's default shared preferences (the store the settings screen writes).
 * Each value is named by a SettingsItem, which pairs its key with the value read while the key is
 * not stored.
 */
public abstract class Settings {

	/**
	 * A preference key and its default value.
	 */
	public static class SettingsItem<T> {
		private final String mKey;
		private final T mDefaultValue;

		public SettingsItem(String key, T defaultValue) {
			mKey = key;
			mDefaultValue = defaultValue;
		}

		public String getKey() {
			return mKey;
		}

		public T getDefaultValue() {
			return mDefaultValue;
		}
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// FNV-1a, 64 bit
	private static final long HASH_OFFSET_BASIS = 0xcbf29ce484222325L;
	private static final long HASH_PRIME = 0x100000001b3L;

	private final SharedPreferences mPreferences;

	/**
	 * Subclass fields are not set yet while this runs, so defaults are not loaded here; loadDefaults
	 * is called by clear() and by whoever owns the settings.
	 */
	protected Settings(Context ctx) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	protected SharedPreferences getPreferences() {
		return mPreferences;
	}

	// Getters: the item's default while its key is not stored

	protected boolean getBoolean(SettingsItem<Boolean> item) {
		return mPreferences.getBoolean(item.getKey(), item.getDefaultValue());
	}

	protected long getLong(SettingsItem<Long> item) {
		return mPreferences.getLong(item.getKey(), item.getDefaultValue());
	}

	protected int getInteger(SettingsItem<Integer> item) {
		return mPreferences.getInt(item.getKey(), item.getDefaultValue());
	}

	protected String getString(SettingsItem<String> item) {
		return mPreferences.getString(item.getKey(), item.getDefaultValue());
	}

	// Setters: each writes at once (commit)

	protected void putBoolean(SettingsItem<Boolean> item, boolean value) {
		mPreferences.edit().putBoolean(item.getKey(), value).commit();
	}

	protected void putLong(SettingsItem<Long> item, long value) {
		mPreferences.edit().putLong(item.getKey(), value).commit();
	}

	protected void putInteger(SettingsItem<Integer> item, int value) {
		mPreferences.edit().putInt(item.getKey(), value).commit();
	}

	protected void putString(SettingsItem<String> item, String value) {
		mPreferences.edit().putString(item.getKey(), value).commit();
	}

	// Defaults: written into the editor only for keys not stored yet, so stored choices stay

	protected SharedPreferences.Editor putBooleanDefault(SharedPreferences.Editor editor, SettingsItem<Boolean> item) {
		if (!mPreferences.contains(item.getKey()))
			editor.putBoolean(item.getKey(), item.getDefaultValue());
		return editor;
	}

	protected SharedPreferences.Editor putLongDefault(SharedPreferences.Editor editor, SettingsItem<Long> item) {
		if (!mPreferences.contains(item.getKey()))
			editor.putLong(item.getKey(), item.getDefaultValue());
		return editor;
	}

	protected SharedPreferences.Editor putStringDefault(SharedPreferences.Editor editor, SettingsItem<String> item) {
		if (!mPreferences.contains(item.getKey()))
			editor.putString(item.getKey(), item.getDefaultValue());
		return editor;
	}

	/**
	 * Stores the default of every key this settings class owns that is not stored yet.
	 */
	public abstract void loadDefaults();

	/**
	 * Empties the whole store, this class's keys and every other one in it, then loads this
	 * class's defaults again.
	 */
	public void clear() {
		mPreferences.edit().clear().commit();
		loadDefaults();
	}

	/**
	 * A stable 64-bit hash of the text's UTF-8 bytes. Null and "" give 0 (nothing stored); any
	 * other text gives a non-zero value.
	 */
	protected static long stringToHash(String s) {
		if (s == null || s.length() == 0)
			return 0L;
		long hash = HASH_OFFSET_BASIS;
		for (byte b : s.getBytes(UTF8)) {
			hash ^= (b & 0xff);
			hash *= HASH_PRIME;
		}
		// 0 stands for "no value", so a text that happens to hash to 0 gets another value.
		return (hash == 0L) ? 1L : hash;
	}
}

/*
 * Typed accessors over the app's shared preferences, built on ApplicationSettingsBase: each
 * setting pairs a string key with a default in a SettingsItem, and each getter or setter passes
 * that item to the inherited getBoolean/getLong/getString and put helpers. Some values are kept as
 * text and parsed on read: the send-location type and representation are stored as their
 * persistent integers, and the boot delay and timeout as decimal strings. The master password is
 * written only as the long from stringToHash, with 0 read as "no password". One instance is
 * created lazily by get, and loadDefaults seeds a subset of items in one commit after the base
 * class's own defaults.
 */
package com.bridelor.simchangealarm2.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.core.settings.ApplicationSettingsBase;
import com.bridelor.core.settings.Settings;

import java.util.Locale;

public class ApplicationSettings extends ApplicationSettingsBase {

    public static final String CONTROL_CODE_DEFAULT = "";
    private static final boolean APPLICATION_ACTIVE_DEFAULT = false;
    private static final boolean PHONE_NUMBER_AUTO_FORMATTING_DEFAULT = true;
    private static final long MASTER_PASSWORD_DEFAULT = 0;
    private static final long LAST_ALARM_DEFAULT = 0;
    public static final SendLocationType SEND_LOCATION_TYPE_DEFAULT = SendLocationType.ONCE_AT_BOOT;
    /**
     * 3 hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000, which fits in int before being
     * widened to long.
     */
    public static final long SEND_LOCATION_PERIOD_DEFAULT = 3*60*60*1000; // 3 hours
    public static final LocTrkLocationRepresent SEND_LOCATION_REPRESENT_DEFAULT = LocTrkLocationRepresent.GOOGLE_MAPS_LINK;
    /**
     * Kept as numbers here but stored through string items, so the defaults land in preferences as
     * "30" and "180" and are parsed back by getLong2.
     */
    private static final long REQUEST_LOCATION_AT_BOOT_DELAY_DEFAULT = 30;
    private static final long REQUEST_LOCATION_TIMEOUT_DEFAULT = 3 * 60;
    /**
     * This value and the SMS retry delay have no preference item; their getters return these
     * constants directly.
     */
    private static final int PASSWORD_CHECK_TRY_COUNT_DEFAULT = 3; // times
    private static final long SMS_SENT_RETRY_DELAY_DEFAULT = 60*1000; // 1 minute
    private static final boolean REMOTE_CONTROL_FROM_ANY_DEFAULT = false;
    private static final boolean REMOTE_CONTROL_FOR_ORIGINAL_SIM_DEFAULT = false;
    private static final String THIEF_LAST_PHONE_NUMBER_DEFAULT = "";
    private static final long DEVICE_BOOT_TIME_DEFAULT = 0;

    // keys
    private static final String SETTINGS_KEY_applicationActive = "applicationActive";
    private static final String SETTINGS_KEY_phoneNumberAutoFormatting = "phoneNumberAutoFormatting";
    private static final String SETTINGS_KEY_masterPassword = "masterPassword";
    private static final String SETTINGS_KEY_lastAlarm = "lastAlarm";
    private static final String SETTINGS_KEY_controlCode = "controlCode";
    private static final String SETTINGS_KEY_sendLocationType = "sendLocationType";
    private static final String SETTINGS_KEY_sendLocationPeriod = "sendLocationPeriod";
    private static final String SETTINGS_KEY_sendLocationRepresent = "sendLocationRepresent";
    private static final String SETTINGS_KEY_requestLocationAtBootDelay = "requestLocationAtBootDelay";
    private static final String SETTINGS_KEY_requestLocationTimeout = "requestLocationTimeout";
    private static final String SETTINGS_KEY_remoteControlFromAny = "remoteControlFromAny";
    private static final String SETTINGS_KEY_remoteControlForOriginalSIM = "remoteControlForOriginalSIM";
    private static final String SETTINGS_KEY_thiefLastPhoneNumber = "thiefLastPhoneNumber";
    private static final String SETTINGS_KEY_deviceBootTime = "deviceBootTime";

    private static final String LOCALE_RU = "RU";

    /**
     * Holds the single instance handed out by get.
     */
    private static ApplicationSettings gInstance = null;

    private final Settings.SettingsItem<Boolean> mItemApplicationActive =
            new Settings.SettingsItem<Boolean>(SETTINGS_KEY_applicationActive, APPLICATION_ACTIVE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemMasterPassword =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_masterPassword, MASTER_PASSWORD_DEFAULT);
    private final Settings.SettingsItem<Long> mItemLastAlarm =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_lastAlarm, LAST_ALARM_DEFAULT);
    private final Settings.SettingsItem<String> mItemControlCode =
            new Settings.SettingsItem<String>(SETTINGS_KEY_controlCode, CONTROL_CODE_DEFAULT);
    private final Settings.SettingsItem<Boolean> mItemPhoneNumberAutoFormatting =
            new Settings.SettingsItem<Boolean>(SETTINGS_KEY_phoneNumberAutoFormatting, PHONE_NUMBER_AUTO_FORMATTING_DEFAULT);
    /**
     * Stored as the text of the enum's persistent value, so the default is "1" for ONCE_AT_BOOT.
     */
    private final Settings.SettingsItem<String> mItemSendLocationType =
            new Settings.SettingsItem<String>(SETTINGS_KEY_sendLocationType,
                    String.valueOf(SEND_LOCATION_TYPE_DEFAULT.getPersistentValue()));
    private final Settings.SettingsItem<Long> mItemSendLocationPeriod =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_sendLocationPeriod, SEND_LOCATION_PERIOD_DEFAULT);
    /**
     * Stored as the text of GOOGLE_MAPS_LINK's persistent value and turned back into an enum in
     * getSendLocationRepresent.
     */
    private final Settings.SettingsItem<String> mItemSendLocationRepresent =
            new Settings.SettingsItem<String>(SETTINGS_KEY_sendLocationRepresent,
                    String.valueOf(SEND_LOCATION_REPRESENT_DEFAULT.getPersistentValue()));
    private final Settings.SettingsItem<String> mItemRequestLocationAtBootDelay =
            new Settings.SettingsItem<String>(SETTINGS_KEY_requestLocationAtBootDelay,
                    String.valueOf(REQUEST_LOCATION_AT_BOOT_DELAY_DEFAULT));
    private final Settings.SettingsItem<String> mItemRequestLocationTimeout =
            new Settings.SettingsItem<String>(SETTINGS_KEY_requestLocationTimeout,
                    String.valueOf(REQUEST_LOCATION_TIMEOUT_DEFAULT));
    private final Settings.SettingsItem<Boolean> mItemRemoteControlFromAny =
            new Settings.SettingsItem<Boolean>(SETTINGS_KEY_remoteControlFromAny, REMOTE_CONTROL_FROM_ANY_DEFAULT);
    private final Settings.SettingsItem<Boolean> mItemRemoteControlForOriginalSIM =
            new Settings.SettingsItem<Boolean>(SETTINGS_KEY_remoteControlForOriginalSIM, REMOTE_CONTROL_FOR_ORIGINAL_SIM_DEFAULT);
    private final Settings.SettingsItem<String> mItemThiefLastPhoneNumber =
            new Settings.SettingsItem<String>(SETTINGS_KEY_thiefLastPhoneNumber, THIEF_LAST_PHONE_NUMBER_DEFAULT);
    private final Settings.SettingsItem<Long> mItemDeviceBootTime =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_deviceBootTime, DEVICE_BOOT_TIME_DEFAULT);

    private ApplicationSettings(Context ctx) {
        super(ctx);
    }

    public boolean isApplicationActive() {
        return getBoolean(mItemApplicationActive);
    }

    public void setApplicationActive(boolean applicationActive) {
        putBoolean(mItemApplicationActive, applicationActive);
    }

    public boolean isMasterPasswordPresent() {
        // 0 is the value resetMasterPassword writes, so any other stored hash counts as a set
        // password.
        return getLong(mItemMasterPassword) != 0L;
    }

    public boolean checkMasterPassword(String masterPassword) {
        // Both sides go through stringToHash, so only the hashes are compared and the plain text
        // never needs to be stored.
        return getLong(mItemMasterPassword) == stringToHash(masterPassword);
    }

    public void setMasterPassword(String masterPassword) {
        putLong(mItemMasterPassword, stringToHash(masterPassword));
    }

    public void resetMasterPassword() {
        putLong(mItemMasterPassword, 0L);
    }

    public long getLastAlarm() {
        return getLong(mItemLastAlarm);
    }

    public void setLastAlarm(long lastAlarm) {
        putLong(mItemLastAlarm, lastAlarm);
    }

    public void setLastAlarm(boolean lastAlarm) {
        // true stamps the current epoch time in milliseconds, and false clears the value to 0.
        setLastAlarm(lastAlarm ? System.currentTimeMillis() : 0L);
    }

    public String getControlCode() {
        return getString(mItemControlCode);
    }

    public void setControlCode(String controlCode) {
        putString(mItemControlCode, controlCode);
    }

    public boolean isPhoneNumberAutoFormatting() {
        return getBoolean(mItemPhoneNumberAutoFormatting);
    }

    public void setPhoneNumberAutoFormatting(boolean phoneNumberAutoFormatting) {
        putBoolean(mItemPhoneNumberAutoFormatting, phoneNumberAutoFormatting);
    }

    public SendLocationType getSendLocationType() {
        // Non-numeric text makes Integer.parseInt throw NumberFormatException, and a number with
        // no matching constant (for example "7") makes SendLocationType.valueOf return null.
        return SendLocationType.valueOf(Integer.parseInt(getString(mItemSendLocationType)));
    }

    public long getSendLocationPeriod() {
        return getLong(mItemSendLocationPeriod);
    }

    public LocTrkLocationRepresent getSendLocationRepresent() {
        int sendLocationRepresent = Integer.parseInt(getString(mItemSendLocationRepresent));
        // The stored numbers 1 and 2 are looked up as 4 and 6; any other number is passed through
        // unchanged, so a stored 5 is looked up as 5.
        switch (sendLocationRepresent) {
            case 1:
                sendLocationRepresent = 4;
                break;
            case 2:
                sendLocationRepresent = 6;
                break;
            default:
                break;
        }
        return LocTrkLocationRepresent.valueOf(sendLocationRepresent);
    }

    /**
     * Reads a number kept as text: null or "" gives 0, "30" gives 30, and non-numeric text makes
     * Long.valueOf throw NumberFormatException.
     */
    private long getLong2(Settings.SettingsItem<String> item) {
        String s = getString(item);
        return (s != null && s.length() > 0) ? Long.valueOf(s) : 0;
    }

    public long getRequestLocationAtBootDelay() {
        return getLong2(mItemRequestLocationAtBootDelay);
    }

    public long getRequestLocationTimeout() {
        return getLong2(mItemRequestLocationTimeout);
    }

    public int getPasswordCheckTryCount() {
        return PASSWORD_CHECK_TRY_COUNT_DEFAULT;
    }

    public long getSMSSentRetryDelay() {
        return SMS_SENT_RETRY_DELAY_DEFAULT;
    }

    public boolean isRemoteControlFromAny() {
        return getBoolean(mItemRemoteControlFromAny);
    }

    public boolean isRemoteControlForOriginalSIM() {
        return getBoolean(mItemRemoteControlForOriginalSIM);
    }

    public String getThiefLastPhoneNumber() {
        return getString(mItemThiefLastPhoneNumber);
    }

    public void setThiefLastPhoneNumber(String thiefLastPhoneNumber) {
        putString(mItemThiefLastPhoneNumber, thiefLastPhoneNumber);
    }

    public long getDeviceBootTime() {
        return getLong(mItemDeviceBootTime);
    }

    public void setDeviceBootTime() {
        // Same as setDeviceBootTime(true), which records the current time.
        setDeviceBootTime(true);
    }

    public void setDeviceBootTime(boolean time) {
        // true stores System.currentTimeMillis() and false stores 0.
        putLong(mItemDeviceBootTime, time ? System.currentTimeMillis() : 0L);
    }

    @Override
    public boolean isLocaleRU() {
        // The forced-English flag from the base class wins. Otherwise the check uses the default
        // locale's country, not its language, so ru_RU gives true and ru_UA gives false.
        if (isForceEnglishLanguage()) {
            return false;
        } else {
            String locale = Locale.getDefault().getCountry();
            return LOCALE_RU.equalsIgnoreCase(locale);
        }
    }

    @Override
    public void loadDefaults() {
        // The base defaults are written first. The items below are then chained through one editor
        // and committed once; items not listed here, such as the master password, are left as they
        // are.
        super.loadDefaults();

        SharedPreferences.Editor editor;
        editor = getPreferences().edit();

        editor = putStringDefault(editor, mItemSendLocationType);
        editor = putLongDefault(editor, mItemSendLocationPeriod);
        editor = putStringDefault(editor, mItemSendLocationRepresent);
        editor = putStringDefault(editor, mItemRequestLocationAtBootDelay);
        editor = putStringDefault(editor, mItemRequestLocationTimeout);
        editor = putBooleanDefault(editor, mItemRemoteControlFromAny);
        editor = putBooleanDefault(editor, mItemRemoteControlForOriginalSIM);

        editor.commit();
    }

    public static ApplicationSettings get(Context ctx) {
        // The Context from the first call is kept, and any Context passed to later calls is
        // ignored.
        if (gInstance == null) {
            gInstance = new ApplicationSettings(ctx);
        }
        return gInstance;
    }
}

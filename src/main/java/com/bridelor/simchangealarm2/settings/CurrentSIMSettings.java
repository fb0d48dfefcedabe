/*
 * Remembers the SIM seen when setCurrentSIMInfo last ran and tells whether the SIM now in the
 * device differs. Each SIMInfo field goes through stringToHash and is stored as a long under its
 * own key, along with a masked tail of the serial for display. changed() and isSIMSerialValid()
 * read the live SIMInfo from the SIMChangeAlarmApplication singleton. Only the serial hash takes
 * part in the change check, and debug mode forces a result of changed. get hands out one lazily
 * created instance.
 */
package com.bridelor.simchangealarm2.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridelor.core.phone.sim.SIMInfo;
import com.bridelor.core.settings.Settings;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.DebugTools;

public class CurrentSIMSettings extends Settings {

    private static final long CURRENT_SIM_INFO_VALUE_DEFAULT = 0L;
    private static final String CURRENT_SIM_LOCKED_INFO_DEFAULT = "";

    // keys
    private static final String SETTINGS_KEY_currentSIMPhoneNumber = "currentSIMPhoneNumber";
    private static final String SETTINGS_KEY_currentSIMPhoneId = "currentSIMPhoneId";
    private static final String SETTINGS_KEY_currentSIMSubscriberId = "currentSIMSubscriberId";
    private static final String SETTINGS_KEY_currentSIMSerial = "currentSIMSerial";
    private static final String SETTINGS_KEY_currentSIMCountryCode = "currentSIMCountryCode";
    private static final String SETTINGS_KEY_currentSIMOperatorCode = "currentSIMOperatorCode";
    private static final String SETTINGS_KEY_currentSIMOperatorName = "currentSIMOperatorName";
    private static final String SETTINGS_KEY_currentSIMLockedInfo = "currentSIMLockedInfo";

    private static CurrentSIMSettings instance = null;

    /**
     * All seven SIM fields, the operator name and codes included, are held as long hashes, and
     * each is 0 until setCurrentSIMInfo writes it.
     */
    private final Settings.SettingsItem<Long> mItemCurrentSIMPhoneNumber =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMPhoneNumber, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMPhoneId =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMPhoneId, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMSubscriberId =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMSubscriberId, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMSerial =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMSerial, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMCountryCode =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMCountryCode, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMOperatorCode =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMOperatorCode, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<Long> mItemCurrentSIMOperatorName =
            new Settings.SettingsItem<Long>(SETTINGS_KEY_currentSIMOperatorName, CURRENT_SIM_INFO_VALUE_DEFAULT);
    private final Settings.SettingsItem<String> mItemCurrentSIMLockedInfo =
            new Settings.SettingsItem<String>(SETTINGS_KEY_currentSIMLockedInfo, CURRENT_SIM_LOCKED_INFO_DEFAULT);

    private CurrentSIMSettings(Context ctx) {
        super(ctx);
    }

    /**
     * Masks a serial for display by keeping only its last five characters, so "ABCDEFGH" becomes
     * "***DEFGH".
     */
    private String prepareLockedInfo(String simSerial) {
        final int simSerialLenMin = 5;
        String lockedInfo;
        // A serial of five characters or fewer, or a null one, gives "". This keeps a short serial
        // from being shown whole.
        if (simSerial == null || simSerial.length() <= simSerialLenMin) {
            lockedInfo = "";
        } else {
            lockedInfo = "***" + simSerial.substring(simSerial.length() - simSerialLenMin);
        }
        return lockedInfo;
    }

    /**
     * All eight values go into one editor and one commit, so the stored hashes and the locked info
     * are updated together.
     */
    public void setCurrentSIMInfo(SIMInfo simInfo) {
        final SharedPreferences prefs = getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        
        editor.putLong(SETTINGS_KEY_currentSIMPhoneNumber, 
                stringToHash(simInfo.getPhoneNumber()));
        editor.putLong(SETTINGS_KEY_currentSIMPhoneId, 
                stringToHash(simInfo.getPhoneId()));
        editor.putLong(SETTINGS_KEY_currentSIMSubscriberId, 
                stringToHash(simInfo.getSubscriberId()));
        editor.putLong(SETTINGS_KEY_currentSIMSerial, 
                stringToHash(simInfo.getSIMSerial()));
        editor.putLong(SETTINGS_KEY_currentSIMCountryCode, 
                stringToHash(simInfo.getCountryCode()));
        editor.putLong(SETTINGS_KEY_currentSIMOperatorCode, 
                stringToHash(simInfo.getOperatorCode()));
        editor.putLong(SETTINGS_KEY_currentSIMOperatorName, 
                stringToHash(simInfo.getOperatorName()));
        // Built from the raw serial rather than its hash, because it is the only value meant to be
        // read back as text.
        editor.putString(SETTINGS_KEY_currentSIMLockedInfo, 
                prepareLockedInfo(simInfo.getSIMSerial()));
        
        editor.commit();
    }

    public boolean changed() {
        final SIMChangeAlarmApplication application = SIMChangeAlarmApplication.getInstance();
        final SIMInfo finfo = application.getCurrentSIMInfo();
        return changed(finfo);
    }
    
    public boolean changed(SIMInfo simInfo) {
        // In debug mode this returns true without touching simInfo. Otherwise only the serial hash
        // is compared, and a null simInfo throws NullPointerException.
        return (DebugTools.isDebugMode()
                || (getLong(mItemCurrentSIMSerial) != stringToHash(simInfo.getSIMSerial())));
    }
    
    public boolean isSIMSerialValid() {
        final SIMChangeAlarmApplication application = SIMChangeAlarmApplication.getInstance();
        final SIMInfo finfo = application.getCurrentSIMInfo();
        // Checks the serial of the SIM now reported by the application, not the stored one.
        return isSIMSerialValid(finfo.getSIMSerial());
    }

    // a serial is valid when it contains at least one non-zero digit
    private boolean isSIMSerialValid(String simSerial) {
        boolean result = false;
        // A null serial, or one that is empty after trim, stays invalid. Letters never count, so
        // "0000" gives false and " 00A1 " gives true.
        if (simSerial != null) {
            simSerial = simSerial.trim();
            if (simSerial.length() != 0) {
                result = false;
                // The loop does not stop at the first match, but result only ever changes from
                // false to true, so the later characters cannot undo it.
                for (int i = 0; i < simSerial.length(); i++) {
                    final char ch = simSerial.charAt(i);
                    switch (ch) {
                    case '1':case '2':case '3':case '4':case '5':
                    case '6':case '7':case '8':case '9':
                        result = true;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getCurrentSIMLockedInfo() {
        return getString(mItemCurrentSIMLockedInfo);
    }
    
    @Override
    public void loadDefaults() {
        // Seeds defaults for all eight items through one chained editor and writes them in a
        // single commit.
        SharedPreferences.Editor editor;
        editor = getPreferences().edit();

        editor = putLongDefault(editor, mItemCurrentSIMPhoneNumber);
        editor = putLongDefault(editor, mItemCurrentSIMPhoneId);
        editor = putLongDefault(editor, mItemCurrentSIMSubscriberId);
        editor = putLongDefault(editor, mItemCurrentSIMSerial);

        editor = putLongDefault(editor, mItemCurrentSIMCountryCode);
        editor = putLongDefault(editor, mItemCurrentSIMOperatorCode);
        editor = putLongDefault(editor, mItemCurrentSIMOperatorName);

        editor = putStringDefault(editor, mItemCurrentSIMLockedInfo);

        editor.commit();
    }

    public static CurrentSIMSettings get(Context ctx) {
        // The Context from the first call is kept, and later Contexts are ignored.
        if (instance == null) {
            instance = new CurrentSIMSettings(ctx);
        }
        return instance;
    }
}

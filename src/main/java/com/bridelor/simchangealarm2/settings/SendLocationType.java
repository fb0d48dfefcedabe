/*
 * Lists the send-location modes, each with the integer saved to preferences and a flag for whether
 * that mode sends a location. valueOf(int) maps a stored integer back to its constant, and
 * getStringValue gives the lower-cased name.
 */
package com.bridelor.simchangealarm2.settings;

import com.bridelor.core.common.PersistentEnum;
import com.bridelor.core.common.StringValueEnum;

import java.util.Locale;

public enum SendLocationType implements PersistentEnum, StringValueEnum {

    /**
     * ApplicationSettings stores these integers as text, so changing them changes how
     * already-saved settings read back.
     */
    NONE(0, false),
    ONCE_AT_BOOT(1, true);
    
    private final int mPersistentValue;
    private final boolean mSendLocation;
    
    private SendLocationType(int persistentValue, boolean sendLocation) {
        mPersistentValue = persistentValue;
        mSendLocation = sendLocation;
    }
    
    @Override
    public int getPersistentValue() {
        return mPersistentValue;
    }

    @Override
    public String getStringValue() {
        // Lower-cased with the device's default locale: NONE gives "none" and ONCE_AT_BOOT gives
        // "once_at_boot".
        return name().toLowerCase(Locale.getDefault());
    }

    public boolean isSendLocation() {
        return mSendLocation;
    }
    
    /**
     * A linear scan over the constants. An integer with no match, such as 2, returns null, and
     * getSendLocationType passes that null on.
     */
    public static final SendLocationType valueOf(int persistentValue) {
        for (SendLocationType item : values()) {
            if (item.getPersistentValue() == persistentValue) {
                return item;
            }
        }
        return null;
    }
}

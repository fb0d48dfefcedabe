package com.bridelor.simchangealarm2.common;

import com.bridelor.core.common.StringValueEnum;
import com.bridelor.core.loctrk.LocTrkLocationRepresent;

import java.util.Locale;

/**
 * What an alarm or test SMS carries: a plain test text, the current SIM's details, or the
 * location written in one of the LocTrkLocationRepresent forms.
 */
public enum SMSAlarmType implements StringValueEnum {

    SIMPLE_TEST(false, null),
    CURRENT_SIM_INFO(true, null),
    LOCATION_COORDINATES(false, LocTrkLocationRepresent.ONLY_COORDINATES),
    LOCATION_GOOGLE_MAPS_LINK(false, LocTrkLocationRepresent.GOOGLE_MAPS_LINK),
    LOCATION_YANDEX_MAPS_LINK(false, LocTrkLocationRepresent.YANDEX_MAPS_LINK);

    private final boolean mIncludeSIMInfo;
    private final LocTrkLocationRepresent mIncludeLocationRepresent;

    private SMSAlarmType(boolean includeSIMInfo, LocTrkLocationRepresent includeLocationRepresent) {
        mIncludeSIMInfo = includeSIMInfo;
        mIncludeLocationRepresent = includeLocationRepresent;
    }

    @Override
    public String getStringValue() {
        // Lowercasing uses the default locale, as SendLocationType does.
        return name().toLowerCase(Locale.getDefault());
    }

    public boolean isIncludeSIMInfo() {
        return mIncludeSIMInfo;
    }

    /**
     * True for the location kinds, which have to wait for a fix before the text can be built.
     */
    public boolean isIncludeLocation() {
        return mIncludeLocationRepresent != null;
    }

    /**
     * The form the location is written in; null for the kinds without location.
     */
    public LocTrkLocationRepresent getIncludeLocationRepresent() {
        return mIncludeLocationRepresent;
    }

    /**
     * The location kind written in the given form; null for null (an unknown stored form), so a
     * null form never maps to a kind without location.
     */
    public static final SMSAlarmType valueOf(LocTrkLocationRepresent locationRepresent) {
        if (locationRepresent != null) {
            for (SMSAlarmType item : values()) {
                if (item.getIncludeLocationRepresent() == locationRepresent) {
                    return item;
                }
            }
        }
        return null;
    }
}

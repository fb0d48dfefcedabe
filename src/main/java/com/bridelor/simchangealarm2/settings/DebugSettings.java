/*
 * Gives the app its own DebugSettingsBase singleton, created lazily from the Context of the first
 * get call.
 */
package com.bridelor.simchangealarm2.settings;

import android.content.Context;

import com.bridelor.core.settings.DebugSettingsBase;

public class DebugSettings extends DebugSettingsBase {

    private static DebugSettings gInstance = null;

    private DebugSettings(Context ctx) {
        super(ctx);
    }

    public static DebugSettings get(Context ctx) {
        if (gInstance == null) {
            gInstance = new DebugSettings(ctx);
        }
        return gInstance;
    }
}

package com.bridelor.simchangealarm2.common;

import com.bridelor.core.app.Application;

/**
 * The app's debug helpers: those of the core, plus the debug mode switch kept by the Application.
 */
public class DebugTools extends com.bridelor.core.debug.DebugTools {

    /**
     * True only while debug mode is available on this device and switched on.
     */
    public static boolean isDebugMode() {
        Application app = Application.getInstance();
        return app.isDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        Application app = Application.getInstance();
        app.setDebugMode(debugMode);
    }
}

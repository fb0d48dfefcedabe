/*
 * Debug helpers that format "Class.method()" messages for logcat or long toasts, show error toasts
 * built from a message and an exception, and decide whether debug mode may be offered. Toasts are
 * shown on the Application singleton's base context. The availability check reads the current SIM
 * info and the application settings.
 */
package com.bridelor.core.debug;

import android.util.Log;
import android.widget.Toast;

import com.bridelor.core.app.Application;
import com.bridelor.core.common.StringUtils;
import com.bridelor.core.phone.sim.SIMInfo;

public class DebugTools {

    /**
     * With this flag false, availability falls through to the SIM-based check in
     * isDebugModeAvailable.
     */
    private static final boolean DEBUG_AVAILABLE_FOR_ALL = false;
    private static final boolean DEBUG_AVAILABLE_FOR_DEV = true;

    private static final String DEVELOPER_PHONE_ID = "31522";
    private static final String DEVELOPER_SUBSCRIBER_ID = "79402";
    private static final String DEVELOPER_SIM_SERIAL = "94024";

    /**
     * Appends the simple class name, a dot, the method name and "()". A Class argument is named
     * directly, so static code can pass its class: (MainActivity.class, "init") gives
     * "MainActivity.init()".
     */
    private static StringBuffer methodLogString(StringBuffer msg, Object object, String methodName) {
        msg.append(object instanceof Class ? ((Class<?>) object).getSimpleName()
                : object.getClass().getSimpleName()).append(".").append(methodName).append("()");
        return msg;
    }

    public static void methodLogDebug(Object object, String methodName) {
        methodLogDebug(object, methodName, null);
    }

    public static void methodLogDebug(Object object, String methodName, Throwable e) {
        StringBuffer msg = methodLogString(new StringBuffer(), object, methodName);
        if (e != null)
            msg.append(". ERROR. ").append(e.getLocalizedMessage());
        // The throwable is passed along too, so logcat shows its stack trace when one is given.
        Log.d("com.bridelor.core", msg.toString(), e);
    }

    public static void methodToastDebug(Object object, String methodName, Throwable e) {
        Application app = Application.getInstance();
        // Nothing is shown unless the application reports debug mode on.
        if (app.isDebugMode()) {
            StringBuffer msg = methodLogString(new StringBuffer(), object, methodName);
            if (e != null)
                msg.append(". ERROR. ").append(e.getLocalizedMessage());
            Toast.makeText(app.getBaseContext(), msg.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public static void error(String message, Throwable e) {
        StringBuffer buf = new StringBuffer();
        // A blank message is dropped and a non-blank one trimmed, and the newline goes in only
        // when both parts exist. For example (" Save failed ", an IOException with "disk full")
        // shows "Save failed\ndisk full".
        if (StringUtils.isNonBlank(message))
            buf.append(message.trim());
        if (e != null) {
            if (buf.length() > 0)
                buf.append("\n");
            buf.append(e.getLocalizedMessage());
        }
        Application app = Application.getInstance();
        Toast.makeText(app.getBaseContext(), buf.toString(), Toast.LENGTH_LONG).show();
    }

    public static void error(String message) {
        Application app = Application.getInstance();
        Toast.makeText(app.getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    private static final boolean checkDeveloperString(String value, String suffix) {
        return value != null && value.endsWith(suffix);
    }

    public static boolean isDebugModeAvailable() {
        boolean available = false;
        if (DEBUG_AVAILABLE_FOR_ALL)
            available = true;
        else if (DEBUG_AVAILABLE_FOR_DEV) {
            Application app = Application.getInstance();

            SIMInfo sim = app.getCurrentSIMInfo();

            // Each of the three SIM values must be non-null and end with its suffix constant, and
            // forced English must also be off.
            boolean checkSIM = true
                    && checkDeveloperString(sim.getPhoneId(), DEVELOPER_PHONE_ID)
                    && checkDeveloperString(sim.getSubscriberId(), DEVELOPER_SUBSCRIBER_ID)
                    && checkDeveloperString(sim.getSIMSerial(), DEVELOPER_SIM_SERIAL);
            available = checkSIM && !app.getApplicationSettings().isForceEnglishLanguage();
        }
        return available;
    }

}

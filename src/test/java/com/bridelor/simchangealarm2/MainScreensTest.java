/*
 * Robolectric tests of the SIM info and about pages, first-run and version handling of stored
 * settings, the store buttons, leaving the app, and the debug screen. Each test starts
 * ActivityMain through AppTestBase, then reads views by id or takes the intent a click started
 * from the shadow activity or application. SIM values come from the shadow TelephonyManager that
 * AppTestBase provides. Settings are written straight into default SharedPreferences before a
 * start to build the stored state a test needs.
 */
package com.bridelor.simchangealarm2;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelor.simchangealarm2.common.DebugTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View mainPage(ActivityMain main) {
        return main.mFrMain.getRootView();
    }

    /**
     * Clicks a main-page button and returns the intent it started, or null when startActivity
     * failed.
     */
    private Intent started(ActivityMain main, int button) {
        mainPage(main).findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds row number row of the info list through its adapter and returns it as "title=value".
     */
    private static String info(ActivityMain main, int row) {
        ListView l = (ListView) main.mFrInfo.getRootView().findViewById(R.id.listview_info);
        View v = l.getAdapter().getView(row, null, l);
        return text(v, R.id.info_title) + "=" + text(v, R.id.info_value);
    }

    /**
     * Sets the device, subscriber and SIM serial values together; the debug checks below need all
     * three, and tests vary only the serial.
     */
    private void devSim(String serial) {
        shadowOf(telephony).setDeviceId("356938035631522");
        shadowOf(telephony).setSubscriberId("216301234579402");
        shadowOf(telephony).setSimSerialNumber(serial);
    }

    /**
     * Opens the debug screen. With a nonzero button it clicks that button and checks that the
     * click restarts ActivityMain and finishes the debug screen. With 0 it returns the screen
     * unclicked so that its values can be read.
     */
    private ActivityDebug debug(int button) {
        ActivityDebug d = Robolectric.buildActivity(ActivityDebug.class).setup().get();
        if (button != 0) {
            d.findViewById(button).performClick();
            Intent restart = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
            assertTrue(d.isFinishing());
        }
        return d;
    }

    // The SIM info page lists the seven values (no-data text for a missing one); about shows the version.
    @Test
    public void simInfoAndAboutPages() {
        // An empty operator name is shown as the no-data text, as the seventh row shows.
        shadowOf(telephony).setSimOperatorName("");
        ActivityMain main = startMainPastFirstRun();
        String s = "";
        for (int i = 0; i < 7; i++)
            s += info(main, i) + ";";
        assertEquals("Phone number=+36301234567;Phone ID (IMEI)=356938035643809;Subscriber ID (IMSI)=216301234567890;"
                + "SIM serial number=" + SIM_SERIAL + ";Country code=hu;Operator code=21630;Operator name=no data;", s);
        // Jumps to page 3 without smooth scrolling, then idles the looper so that the about
        // fragment lays out its views.
        main.mViewPager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Version 1.1.0", text(main.mFrAbout.getRootView(), R.id.textview_about_version));
    }

    // Values the system refuses to give show the no-data text while the others are read.
    @Test
    public void refusedSimValuesShowNoData() {
        // With the permission refused, the serial row shows no data, while the country code can
        // still be read.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        ActivityMain main = startMainPastFirstRun();
        assertEquals("SIM serial number=no data", info(main, 3));
        assertEquals("Country code=hu", info(main, 4));
    }

    // The first start shows the new-version dialog once; settings made then survive a later start.
    @Test
    public void newVersionDialogOnceAndSettingsSurvive() {
        ActivityMain main = startMain();
        assertEquals(app.getString(R.string.new_version_info), dialogMessage());
        clickOk(latestDialog());
        mainPage(main).findViewById(R.id.button_change_password).performClick();
        type(latestDialog(), R.id.edittext_password_new, "abc");
        type(latestDialog(), R.id.edittext_password_new2, "abc");
        clickOk(latestDialog());
        // Counts every dialog shown so far; the second start adds none, so the new-version dialog
        // is not shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        main = startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("Change password", text(mainPage(main), R.id.button_change_password));
    }

    // Settings stored by a version older than 11000 are cleared at start; a newer one's are kept.
    @Test
    public void olderVersionSettingsClearedNewerKept() {
        // A stored code of 10999 is below 11000, so the start clears the remoteControlFromAny flag
        // and stores 11000.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("app_applicationVersionCode", 10999)
                .putBoolean("remoteControlFromAny", true).commit();
        startMain();
        assertFalse(app.getApplicationSettings().isRemoteControlFromAny());
        assertEquals(11000, app.getApplicationSettings().getApplicationVersionCode());
        // A stored code of 12000 keeps the flag, and the start still shows the new-version dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("app_applicationVersionCode", 12000)
                .putBoolean("remoteControlFromAny", true).commit();
        startMain();
        assertEquals(app.getString(R.string.new_version_info), dialogMessage());
        assertTrue(app.getApplicationSettings().isRemoteControlFromAny());
    }

    // Both Google Play buttons start a view intent for their store page.
    @Test
    public void googlePlayButtonsOpenStore() {
        ActivityMain main = startMainPastFirstRun();
        Intent i = started(main, R.id.button_googleplay_this_app);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.bridelor.simchangealarm2", i.getDataString());
        i = started(main, R.id.button_googleplay_other_apps);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://developer?id=appVendor", i.getDataString());
    }

    // Without a store app the web page opens; with neither, the error toast shows.
    @Test
    public void googlePlayFallsBackToWebThenToast() {
        ActivityMain main = startMainPastFirstRun();
        // Intents that no activity resolves now fail to start, so neither store link opens and the
        // error toast shows.
        shadowOf(app).checkActivities(true);
        started(main, R.id.button_googleplay_this_app);
        assertEquals(app.getString(R.string.message_error_open_market), ShadowToast.getTextOfLatestToast());
        String web = "https://play.google.com/store/apps/details?id=com.bridelor.simchangealarm2";
        // Once the web intent resolves, the same click starts the store web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        assertEquals(web, started(main, R.id.button_googleplay_this_app).getDataString());
    }

    // Exit in the menu and Back twice leave the app; Back once shows the hint.
    @Test
    public void exitMenuAndDoubleBack() {
        try {
            shadowOf(startMainPastFirstRun()).clickMenuItem(R.id.action_exit);
            fail();
        } catch (ExitException e) {
        }
        ActivityMain main = startMainPastFirstRun();
        main.onBackPressed();
        assertEquals(app.getString(R.string.toast_press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The second Back comes straight after the first, inside the exit window, so the app
        // exits.
        try {
            main.onBackPressed();
            fail();
        } catch (ExitException e) {
        }
    }

    // A second Back after more than 3 s only shows the hint again.
    @Test
    public void slowSecondBackOnlyHints() throws InterruptedException {
        ActivityMain main = startMainPastFirstRun();
        main.onBackPressed();
        // Waiting 3100 ms goes past the 3 s window, so the second Back counts as a first Back
        // again.
        Thread.sleep(3100);
        main.onBackPressed();
        // One hint toast for each Back, and the activity is not finishing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    // On a developer SIM the debug screen flips GOLD, debug mode, ad provider and hides its button once.
    @Test
    public void debugScreenFlipsSwitches() {
        devSim("8936301234567894024");
        ActivityMain main = startMainPastFirstRun();
        Intent i = started(main, R.id.button_debug);
        assertEquals(ActivityDebug.class.getName(), i.getComponent().getClassName());
        // Each debug() call with a button is a separate screen; each switch click flips one stored
        // value and restarts the main activity.
        debug(R.id.debug_button_switch_gold);
        debug(R.id.debug_button_switch_active);
        debug(R.id.debug_button_switch_ad_provider);
        View d = debug(0).getWindow().getDecorView();
        assertEquals("true", text(d, R.id.debug_gold_value));
        assertEquals("true", text(d, R.id.debug_active_value));
        assertEquals("admob", text(d, R.id.debug_ad_provider_value));
        assertTrue(app.isGOLD());
        assertTrue(DebugTools.isDebugMode());
        // A second ad provider switch goes from admob back to the empty provider.
        debug(R.id.debug_button_switch_ad_provider);
        assertEquals("", app.getDebugSettings().getAdProvider());
        // Hiding affects only the next start; the start after that shows the button again.
        debug(R.id.debug_button_hide_debug_button);
        assertEquals(View.GONE, mainPage(startMainPastFirstRun()).findViewById(R.id.button_debug).getVisibility());
        assertEquals(View.VISIBLE, mainPage(startMainPastFirstRun()).findViewById(R.id.button_debug).getVisibility());
    }

    // Debug needs all three developer suffixes and no forced English; elsewhere debug mode stays off.
    @Test
    public void debugOnlyOnDeveloperSim() {
        ActivityMain main = startMainPastFirstRun();
        assertEquals(View.GONE, mainPage(main).findViewById(R.id.button_debug).getVisibility());
        // Switching on debug mode has no effect while it is not available.
        DebugTools.setDebugMode(true);
        assertFalse(DebugTools.isDebugMode());
        // A serial that differs only in its last digit makes debug mode unavailable.
        devSim("8936301234567894025");
        assertFalse(DebugTools.isDebugModeAvailable());
        devSim("8936301234567894024");
        assertTrue(DebugTools.isDebugModeAvailable());
        // Forcing English switches availability off even on the developer SIM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("app_forceEnglishLanguage", true).commit();
        assertFalse(DebugTools.isDebugModeAvailable());
    }
}

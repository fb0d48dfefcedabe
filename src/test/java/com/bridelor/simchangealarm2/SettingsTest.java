/*
 * Tests the settings screen reached from the main menu, run under Robolectric. openSettings
 * presses the menu item, checks the started intent, builds ActivitySettings from it and returns
 * the preference fragment held in the content view. startMainAgain clears the activity starts left
 * over from getting past first run, so each later getNextStartedActivity call sees only starts the
 * test caused. setForceEnglish flips the checkbox while main is paused and returns whatever
 * activity the app starts by the time main is resumed, or null. The default Locale is
 * process-wide, so it is saved per test instance and restored after each test.
 */
package com.bridelor.simchangealarm2;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.simchangealarm2.settings.ApplicationSettings;
import com.bridelor.simchangealarm2.settings.SendLocationType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so this holds the default from before that test's
     * own Locale.setDefault call.
     */
    private final Locale savedLocale = Locale.getDefault();
    /**
     * Set by openSettings; the first test uses it afterwards to press Up.
     */
    private ActivitySettings settings;

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    private PreferenceFragment openSettings(ActivityMain main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private ActivityController<ActivityMain> startMainAgain() {
        startMainPastFirstRun();
        // Without this, activities queued during first run would be returned by later
        // getNextStartedActivity calls.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    private ActivityController<ActivityMain> main(Intent intent) {
        // A restart must bring back ActivityMain; building from the intent carries over its
        // extras.
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMain.class, intent).setup();
    }

    private Intent setForceEnglish(ActivityController<ActivityMain> main, boolean on) {
        PreferenceFragment f = openSettings(main.get());
        // The change is made between pause and resume, so any restart comes from main's resume;
        // the returned intent is null when nothing was started.
        main.pause();
        ((CheckBoxPreference) f.findPreference("app_forceEnglishLanguage")).setChecked(on);
        main.resume();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String title(ActivityController<ActivityMain> main) {
        // Page 1's title is localized, so it shows which language main came up in.
        return main.get().mViewPager.getAdapter().getPageTitle(1).toString();
    }

    // The settings screen from the main menu shows and stores what ApplicationSettings reads; Up goes back.
    @Test
    public void settingsScreenStoresWhatApplicationSettingsReads() {
        ActivityMain main = startMainAgain().get();
        // Stored before the screen opens, so the timeout field shows 240 and not its default; the
        // other asserts pin the defaults, e.g. type "1", form "4", delay "30".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("requestLocationTimeout", "240").commit();
        PreferenceFragment f = openSettings(main);
        ListPreference type = (ListPreference) f.findPreference("sendLocationType");
        ListPreference form = (ListPreference) f.findPreference("sendLocationRepresent");
        EditTextPreference delay = (EditTextPreference) f.findPreference("requestLocationAtBootDelay");
        EditTextPreference timeout = (EditTextPreference) f.findPreference("requestLocationTimeout");
        CheckBoxPreference any = (CheckBoxPreference) f.findPreference("remoteControlFromAny");
        CheckBoxPreference original = (CheckBoxPreference) f.findPreference("remoteControlForOriginalSIM");
        assertFalse(((CheckBoxPreference) f.findPreference("app_forceEnglishLanguage")).isChecked());
        assertEquals("1", type.getValue());
        assertEquals("4", form.getValue());
        assertEquals("30", delay.getText());
        assertEquals("240", timeout.getText());
        assertFalse(any.isChecked() || original.isChecked());

        type.setValue("0");
        form.setValue("6");
        delay.setText("45");
        timeout.setText("300");
        any.setChecked(true);
        original.setChecked(true);
        // Read after the setters with no other step, so each preference change is already stored
        // where ApplicationSettings reads it: "0" maps to NONE, "6" to YANDEX_MAPS_LINK, text "45"
        // to 45.
        ApplicationSettings s = ApplicationSettings.get(app);
        assertEquals(SendLocationType.NONE, s.getSendLocationType());
        assertEquals(LocTrkLocationRepresent.YANDEX_MAPS_LINK, s.getSendLocationRepresent());
        assertEquals(45, s.getRequestLocationAtBootDelay());
        assertEquals(300, s.getRequestLocationTimeout());
        assertTrue(s.isRemoteControlFromAny() && s.isRemoteControlForOriginalSIM());

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(ActivityMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // On a Russian phone force English restarts the app in English, and off restarts it in Russian.
    @Test
    @Config(qualifiers = "ru")
    public void forceEnglishOnRussianPhoneRestartsInEnglishAndBack() {
        // The qualifier sets the Russian resources; the default Locale is set to match.
        Locale.setDefault(new Locale("ru", "RU"));
        ActivityController<ActivityMain> main = startMainAgain();
        assertEquals("ГЛАВНАЯ", title(main));

        main = main(setForceEnglish(main, true));
        assertEquals("MAIN", title(main));
        // Only one restart: the new English main starts nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());

        main = main(setForceEnglish(main, false));
        assertEquals("ГЛАВНАЯ", title(main));
    }

    // On an English phone force English does not restart the app on resume.
    @Test
    public void forceEnglishOnEnglishPhoneDoesNotRestart() {
        ActivityController<ActivityMain> main = startMainAgain();
        // Null shows that the toggle started nothing, since the phone is already English.
        assertNull(setForceEnglish(main, true));
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("MAIN", title(main));
    }
}

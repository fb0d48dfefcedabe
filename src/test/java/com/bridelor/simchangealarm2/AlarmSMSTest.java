/*
 * Robolectric tests of the test SMS and boot alarm texts sent to receiver phones, read back from
 * SmsLog as "number: text" entries. Receivers are inserted straight into the database through DAO,
 * positions are driven through the location manager shadow, and await idles the main looper for up
 * to about 30 s until enough SMS have been recorded. Boot scenarios send the boot broadcast, take
 * the service it started and run that service's start command by hand. Location timing settings
 * are written as preference strings before the action under test.
 */
package com.bridelor.simchangealarm2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.bridelor.core.db.ormlite.DAO;
import com.bridelor.simchangealarm2.db.ReceiverPhone;
import com.bridelor.simchangealarm2.services.ServiceOnSIMChanged;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlarmSMSTest extends AppTestBase {

    /**
     * OTHER_SIM differs from AppTestBase.SIM_SERIAL, so installing it before boot makes the app
     * see a changed SIM.
     */
    static final String R1 = "+36201111111", R2 = "+36702222222", OTHER_SIM = "8936309999999999999";
    static final String PREFIX = "SIM Change Alarm! ", LOC = PREFIX + "Location: ";
    /**
     * The coordinates match those placed by the location helper below: latitude 55.755826 and
     * longitude 37.6173 appear as "55.755826,37.617300" in coordinate texts, and with longitude
     * first in this map link.
     */
    static final String YANDEX = LOC + "http://maps.yandex.ru/?ll=37.617300,55.755826&pt=37.617300,55.755826&z=16";
    static final String INFO = PREFIX + "SIM card details. Phone ID: 356938035643809. SIM serial: ";

    static List<String> sent() {
        return SmsLog.SENT;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a GPS location at fixed coordinates whose time is age milliseconds before now, so age
     * 0 gives a current position and 60000 one a minute old.
     */
    static Location fix(long age) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(55.755826);
        l.setLongitude(37.6173);
        l.setTime(System.currentTimeMillis() - age);
        return l;
    }

    static void addReceiver(String number) {
        ReceiverPhone p = new ReceiverPhone();
        p.setPhoneNumber(number);
        p.setActive(true);
        DAO.insert(p);
    }

    static void toggleProtection(ActivityMain main) {
        main.mFrMain.getRootView().findViewById(R.id.button_app_activate).performClick();
    }

    static void await(int count, Location feed) throws InterruptedException {
        // Up to 300 rounds of 100 ms, about 30 s, stopping as soon as count SMS are recorded; a
        // timeout does not fail here, the caller's assertions do.
        for (int i = 0; i < 300 && sent().size() < count; i++) {
            ShadowLooper.idleMainLooper();
            // The given position is pushed only once the app has registered a GPS request, so it
            // arrives while someone is listening.
            if (feed != null && !locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
                locations().simulateLocation(feed);
            Thread.sleep(100);
        }
    }

    private ActivityMain mainWithReceiver() {
        addReceiver(R1);
        ActivityMain main = startMainPastFirstRun();
        // List position 0 is marked selected, so context menu actions target R1, the only receiver
        // inserted.
        main.mReceiverPhonesListSelectedPostion = 0;
        return main;
    }

    private ServiceOnSIMChanged boot() {
        // Idling lets the boot broadcast run; the test expects it to start a service, whose intent
        // is used to build ServiceOnSIMChanged and run its start command with start id 1.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(ServiceOnSIMChanged.class, started).create().startCommand(0, 1).get();
    }

    // Each test SMS kind from the receiver's context menu goes to it after the confirm dialog
    @Test
    public void testSmsOfEachKindFromContextMenu() throws Exception {
        ActivityMain main = mainWithReceiver();
        // A zero-age last known position lets the three location kinds be answered without waiting
        // for a new one.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0));
        int[] items = { R.id.action_receiver_phone_send_test_sms_simple,
                R.id.action_receiver_phone_send_test_sms_current_sim_info,
                R.id.action_receiver_phone_send_test_sms_location_only_coordinates,
                R.id.action_receiver_phone_send_test_sms_location_google_maps_http_link,
                R.id.action_receiver_phone_send_test_sms_location_yandex_maps_http_link };
        // texts[i] is the expected body for items[i]; the SIM info text ends with the serial that
        // setSim installed.
        String[] texts = { PREFIX + "Test SMS.", INFO + SIM_SERIAL + ".", LOC + "55.755826,37.617300",
                LOC + "http://maps.google.com/maps?q=55.755826,37.617300",
                YANDEX };
        for (int i = 0; i < items.length; i++) {
            main.onContextItemSelected(new RoboMenuItem(items[i]));
            assertTrue(dialogMessage().contains(R1));
            // Nothing is sent before OK, so the count still equals the number of earlier rounds.
            assertEquals(i, sent().size());
            clickOk(latestDialog());
            await(i + 1, null);
            assertEquals(R1 + ": " + texts[i], sent().get(i));
        }
        assertEquals(5, sent().size());
    }

    // A text longer than one SMS is sent in parts, the first starting with the prefix
    @Test
    public void longTextIsSplit() throws Exception {
        // Ten copies of the device id make the SIM info text longer than one SMS.
        shadowOf(telephony).setDeviceId("356938035643809".repeat(10));
        ActivityMain main = mainWithReceiver();
        main.onContextItemSelected(new RoboMenuItem(R.id.action_receiver_phone_send_test_sms_current_sim_info));
        clickOk(latestDialog());
        // Drops the "number: " prefix and splits on the "|" that SmsLog puts between multipart
        // parts.
        String[] parts = sent().get(0).substring(R1.length() + 2).split("\\|");
        assertEquals(2, parts.length);
        assertTrue(parts[0].startsWith(PREFIX));
        // The joined parts must equal the full text with the phone id the app reports in place of
        // the default one.
        assertEquals(INFO.replace("356938035643809", app.getCurrentSIMInfo().getPhoneId()) + SIM_SERIAL + ".", parts[0] + parts[1]);
    }

    // A last fix older than half a minute is not used, and with no fix within the location timeout the SMS says unknown
    @Test
    public void locationSmsWithoutFreshFixSaysUnknown() throws Exception {
        ActivityMain main = mainWithReceiver();
        // A 5 s timeout keeps the wait short; the last known position is a minute old, so it is
        // expected to be rejected.
        prefs().edit().putString("requestLocationTimeout", "5").commit();
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(60000));
        main.onContextItemSelected(new RoboMenuItem(R.id.action_receiver_phone_send_test_sms_location_only_coordinates));
        clickOk(latestDialog());
        await(1, null);
        assertEquals(asList(R1 + ": " + LOC + "unknown"), sent());
    }

    // With a location timeout longer than one 20 s wait, a fix that comes after that wait is sent
    @Test
    public void locationSmsKeepsWaitingUntilLocationTimeout() throws Exception {
        ActivityMain main = mainWithReceiver();
        prefs().edit().putString("requestLocationTimeout", "60").commit();
        main.onContextItemSelected(new RoboMenuItem(R.id.action_receiver_phone_send_test_sms_location_only_coordinates));
        clickOk(latestDialog());
        // Idles for 22 s, past one 20 s wait, without any position; nothing may be sent yet
        // because the 60 s timeout has not run out.
        for (long end = System.currentTimeMillis() + 22000; System.currentTimeMillis() < end; Thread.sleep(100))
            ShadowLooper.idleMainLooper();
        assertTrue(sent().isEmpty());
        // A current position is fed only now and is expected to be the one sent.
        await(1, fix(0));
        assertEquals(asList(R1 + ": " + LOC + "55.755826,37.617300"), sent());
    }

    // Boot on another SIM alarms each receiver once with SIM info and code, then location after the delay
    @Test
    public void bootOnOtherSimSendsSimInfoThenLocationToEachReceiver() throws Exception {
        addReceiver(R1);
        addReceiver(R2);
        ActivityMain main = startMainPastFirstRun();
        // GOLD plus a control code add the "send it the SMS: wmp?12345" instruction to the SIM
        // info text.
        buyGold();
        app.getApplicationSettings().setControlCode("12345");
        prefs().edit().putString("requestLocationAtBootDelay", "1").putString("sendLocationRepresent", "6").commit();
        // Protection is armed while the SIM is still SIM_SERIAL; the serial is changed afterwards,
        // so boot sees a new SIM while armed.
        toggleProtection(main);
        setSim(OTHER_SIM);
        ServiceOnSIMChanged service = boot();
        String info = INFO + OTHER_SIM + ". To find the phone, send it the SMS: wmp?12345";
        // Both receivers get the SIM info SMS during the first start command, in insertion order,
        // before any position is fed.
        assertEquals(asList(R1 + ": " + info, R2 + ": " + info), sent());
        assertTrue(app.receiverPhoneIsSended(R1) && app.receiverPhoneIsSended(R2));
        await(4, fix(0));
        // The location SMS may arrive in either order, so the last two are compared as a set.
        assertEquals(new HashSet<String>(asList(R1 + ": " + YANDEX, R2 + ": " + YANDEX)), new HashSet<String>(sent().subList(2, 4)));
        // A second start command, with start id 2 and a null intent, must not send anything more.
        service.onStartCommand(null, 0, 2);
        assertEquals(4, sent().size());
    }

    // Same SIM or protection off sends nothing and stops; without GOLD no code, with location type none no location
    @Test
    public void bootOnSameSimOrProtectionOffSendsNothing() throws Exception {
        ActivityMain main = mainWithReceiver();
        // There is no GOLD in this test, so the control code set here is expected to be left out
        // of the text.
        app.getApplicationSettings().setControlCode("12345");
        prefs().edit().putString("sendLocationType", "0").putString("requestLocationAtBootDelay", "0").commit();
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0));
        // The first boot sees the same SIM it was armed with, so the service is expected to stop
        // itself.
        toggleProtection(main);
        assertTrue(shadowOf(boot()).isStoppedBySelf());
        setSim(OTHER_SIM);
        assertFalse(shadowOf(boot()).isStoppedBySelf());
        // Half a second and an idle give any posted work a chance to send before the list is
        // checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(asList(R1 + ": " + INFO + OTHER_SIM + "."), sent());
        // The second toggle switches protection off; the next boot then stops itself and no new
        // SMS appears, even though the SIM still differs.
        toggleProtection(main);
        assertTrue(shadowOf(boot()).isStoppedBySelf());
        assertEquals(1, sent().size());
    }
}

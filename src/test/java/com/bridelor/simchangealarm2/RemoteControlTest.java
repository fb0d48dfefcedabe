/*
 * Tests the remote location request. The control code is entered on the main page, an incoming SMS
 * is checked against the code, sender and protection settings, and ServiceRemoteControl answers
 * with the location. Incoming messages are built as raw PDUs and sent as the system SMS broadcast.
 * Whether a service start follows shows whether the message was accepted, and the service is then
 * run directly with the intent that started it. Helpers for the SIM, location and sent-message
 * checks come from AlarmSMSTest.
 */
package com.bridelor.simchangealarm2;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import com.bridelor.core.loctrk.LocTrkLocation;
import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.simchangealarm2.common.SMSAlarmType;
import com.bridelor.simchangealarm2.services.ServiceRemoteControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static com.bridelor.simchangealarm2.AlarmSMSTest.*;
import static com.bridelor.simchangealarm2.common.SMSAlarmType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RemoteControlTest extends AppTestBase {

    /**
     * STORED is the receiver number as saved; SENDER is written differently but shares its last
     * digits, so it counts as listed, and STRANGER does not.
     */
    static final String STORED = "0630-1234567", SENDER = "+36301234567", STRANGER = "+36309999999";

    /**
     * The receiver is stored before the start, and GOLD and the control code are in place before
     * protection is switched on.
     */
    private ActivityMain protectWithCode() {
        addReceiver(STORED);
        ActivityMain main = startMainPastFirstRun();
        buyGold();
        app.getApplicationSettings().setControlCode("12345");
        toggleProtection(main);
        return main;
    }

    /**
     * Builds a PDU as hex text and turns it into bytes. Its parts are the address digit count, the
     * sender digits without "+" padded with F and swapped in pairs, and the body as UTF-16BE with
     * its byte length. For "+36301234567" the count is 11, hex 0B, the digits become 63 03 21 43
     * 65 F7, and "WMP? 12345" gives length 20, hex 14.
     */
    private static byte[] pdu(String from, String body) throws Exception {
        String digits = from.substring(1) + "F";
        StringBuilder h = new StringBuilder(String.format("0004%02X91", from.length() - 1));
        for (int i = 0; i + 1 < digits.length(); i += 2)
            h.append(digits.charAt(i + 1)).append(digits.charAt(i));
        h.append(String.format("000842101010000000%02X", body.length() * 2));
        for (byte b : body.getBytes("UTF-16BE"))
            h.append(String.format("%02X", b));
        byte[] pdu = new byte[h.length() / 2];
        for (int i = 0; i < pdu.length; i++)
            pdu[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return pdu;
    }

    /**
     * Delivers the SMS broadcast and returns the service start it caused, or null. A start must
     * carry the sender in EXTRA_SMS_ADDR.
     */
    private Intent receive(String from, String body) throws Exception {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { pdu(from, body) }).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null)
            assertEquals(from, started.getStringExtra(ServiceRemoteControl.EXTRA_SMS_ADDR));
        return started;
    }

    /**
     * Checks the code value text and the colour of the code label on the main page.
     */
    private void assertCode(ActivityMain main, String shown, int color) {
        View root = main.mFrMain.getRootView();
        assertEquals(shown, ((TextView) root.findViewById(R.id.textview_remote_control_code_value)).getText().toString());
        assertEquals(app.getResources().getColor(color),
                ((TextView) root.findViewById(R.id.textview_remote_control_code_text)).getCurrentTextColor());
    }

    // The control code needs GOLD; five digits are stored in green, anything else is cleared in red
    @Test
    public void controlCodeOnMainPage() {
        ActivityMain main = startMainPastFirstRun();
        View button = main.mFrMain.getRootView().findViewById(R.id.button_control_code_modify);
        button.performClick();
        assertEquals(app.getString(R.string.message_purchase_gold_required), dialogMessage());
        buyGold();
        // Three entries, each paired with what should be stored: five digits are kept, four digits
        // are cleared with an error dialog, and empty is cleared without one.
        String[] typed = { "12345", "1234", "" };
        String[] stored = { "12345", "", "" };
        for (int i = 0; i < typed.length; i++) {
            button.performClick();
            AlertDialog dialog = latestDialog();
            type(dialog, R.id.edittext_control_code_modify, typed[i]);
            clickOk(dialog);
            assertEquals(stored[i], app.getApplicationSettings().getControlCode());
            assertCode(main, i == 0 ? "12345" : "not set", i == 0 ? R.color.Green : R.color.Red);
            // Only the four-digit entry opens a new dialog; the other two entries close without
            // one.
            assertEquals(i == 1, latestDialog() != dialog);
            if (i == 1)
                assertEquals(app.getString(R.string.dialog_message_control_code_incorrect), dialogMessage());
        }
    }

    // After a SIM change a WMP SMS from a stored receiver gets its location back in the configured form
    @Test
    public void wmpSmsFromReceiverGetsLocationBack() throws Exception {
        protectWithCode();
        // Form "0" sends plain coordinates, as the expected text shows.
        prefs().edit().putString("sendLocationRepresent", "0").commit();
        setSim(OTHER_SIM);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0));
        // The service is run with the very intent the broadcast produced, so it answers that
        // sender.
        Robolectric.buildService(ServiceRemoteControl.class, receive(SENDER, "WMP? 12345")).create().startCommand(0, 1);
        await(1, null);
        assertEquals(asList(SENDER + ": " + LOC + "55.755826,37.617300"), sent());
        // A sticky restart after the system killed the service brings no intent and answers no one.
        Robolectric.buildService(ServiceRemoteControl.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertEquals(1, sent().size());
    }

    // Original SIM, unlisted sender, wrong code and protection off start nothing unless a setting allows it
    @Test
    public void wmpSmsIsAnsweredOnlyWhenAllowed() throws Exception {
        ActivityMain main = protectWithCode();
        // On the original SIM the request is ignored until remoteControlForOriginalSIM allows it.
        assertNull(receive(SENDER, "wmp?12345"));
        prefs().edit().putBoolean("remoteControlForOriginalSIM", true).commit();
        assertNotNull(receive(SENDER, "wmp?12345"));
        setSim(OTHER_SIM);
        assertNull(receive(STRANGER, "wmp?12345"));
        // A wrong code is ignored even from a listed sender on a new SIM.
        assertNull(receive(SENDER, "wmp?12346"));
        prefs().edit().putBoolean("remoteControlFromAny", true).commit();
        assertNotNull(receive(STRANGER, "wmp?12345"));
        toggleProtection(main);
        // With protection off, even remoteControlFromAny starts nothing.
        assertNull(receive(STRANGER, "wmp?12345"));
    }

    // Command forms, last-8-digit matching, stored location forms and their texts
    @Test
    public void commandNumberAndLocationFormRules() {
        addReceiver(STORED);
        startMainPastFirstRun();
        app.getApplicationSettings().setControlCode("12345");
        // Without GOLD a correct request is not recognised.
        assertFalse(ServiceRemoteControl.isRemoteControlWmpSMS("wmp?12345"));
        buyGold();
        // Accepted forms ignore case and spaces, allow the long WhereIsMyPhone? form and allow
        // trailing text.
        for (String body : asList("wmp?12345", " W m P ?\t12345 ", "WhereIsMyPhone? 12345 now"))
            assertTrue(body, ServiceRemoteControl.isRemoteControlWmpSMS(body));
        // Refused: null, four digits, a wrong code, another word and leading text.
        for (String body : asList(null, "wmp?1234", "wmp? 12346", "where? 12345", "x wmp?12345"))
            assertFalse(body, ServiceRemoteControl.isRemoteControlWmpSMS(body));
        // Matching uses the last 8 digits. Both 0630-1234567 and +36 30 123 4567 end in 01234567;
        // 1234567 has only 7 digits and does not match.
        assertTrue(app.checkPhoneNumberInList("+36 30 123 4567"));
        assertFalse(app.checkPhoneNumberInList("+36 30 123 4568"));
        assertFalse(app.checkPhoneNumberInList("1234567"));
        // Forms 1 and 4 map to the Google link, 2 and 6 to the Yandex link, and 5 to no type.
        String[] forms = { "0", "1", "2", "4", "6", "5" };
        SMSAlarmType[] kinds = { LOCATION_COORDINATES, LOCATION_GOOGLE_MAPS_LINK, LOCATION_YANDEX_MAPS_LINK,
                LOCATION_GOOGLE_MAPS_LINK, LOCATION_YANDEX_MAPS_LINK, null };
        for (int i = 0; i < forms.length; i++) {
            prefs().edit().putString("sendLocationRepresent", forms[i]).commit();
            assertEquals(kinds[i], SMSAlarmType.valueOf(app.getApplicationSettings().getSendLocationRepresent()));
        }
        assertNull(SMSAlarmType.valueOf((LocTrkLocationRepresent) null));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-33.8688);
        l.setLongitude(151.2093);
        Locale saved = Locale.getDefault();
        // German uses decimal commas, so the expected dotted numbers show that the link ignores
        // the default locale. The Yandex link puts longitude before latitude.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("http://maps.yandex.ru/?ll=151.209300,-33.868800&pt=151.209300,-33.868800&z=16",
                    LocTrkLocationRepresent.YANDEX_MAPS_LINK.getString(LocTrkLocation.valueOf(l)));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails.
            Locale.setDefault(saved);
        }
    }
}

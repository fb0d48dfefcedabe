/*
 * Runs setUpPhone before each test: it sets app and telephony, installs SIM_SERIAL through setSim,
 * clears the SMS log and puts in a security manager that turns System.exit into ExitException.
 * resetProcess undoes this after each test by removing that manager and the billing service,
 * releasing the database and nulling the settings, location tracker and main screen singletons and
 * the SMSTools statics through reflection. SmsLog records outgoing SMS and PaidBillingService
 * answers as a store that has sold GOLD. The remaining helpers start the main screen, buy GOLD and
 * press dialog buttons for the subclasses.
 */
package com.bridelor.simchangealarm2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceLocator;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.db.DBFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a phone with a SIM would, and resets the app's process-wide
 * singletons between tests (Robolectric keeps static fields from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.SmsLog.class)
public abstract class AppTestBase {

    /** Keeps every SMS the app sends, as "number: text" (Robolectric's own shadow keeps the last). */
    @Implements(SmsManager.class)
    public static class SmsLog extends ShadowSmsManager {
        /**
         * The list is static so tests read it as SmsLog.SENT; setUpPhone clears it before every
         * test, so within one test it holds SMS in send order.
         */
        static final List<String> SENT = new ArrayList<String>();

        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sent, PendingIntent delivered) {
            SENT.add(to + ": " + text);
        }

        @Implementation
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            // Parts are joined with "|", which AlarmSMSTest.longTextIsSplit splits on.
            SENT.add(to + ": " + String.join("|", parts));
        }

        /** Robolectric has no SMS service to name the subscription that divideMessage asks for. */
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    public static final String SIM_SERIAL = "8936301234567890123";
    public static final String GOLD_SKU = "com.bridelor.simchangealarm2.gold";
    /**
     * The app checks this payload: GoldTest shows that changing "YOUR" to "MY" fails purchase
     * verification.
     */
    public static final String GOLD_PURCHASE =
            "{\"productId\":\"" + GOLD_SKU + "\",\"developerPayload\":\"YOUR_DEVELOPER_PAYLOAD\"}";

    /**
     * The store as it answers a user who has bought GOLD: set into the billing stand-in by tests
     * only. Its purchase screen returns the purchase carried by the buy intent.
     */
    public static class PaidBillingService implements IInAppBillingService {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Response code 0 is the billing API's OK, also used as RESPONSE_CODE in the bundles
            // below.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Context context = RuntimeEnvironment.getApplication();
            // The buy intent wraps a purchase intent that already carries the purchase data, so
            // buyGold and GoldTest hand that intent back to onActivityResult as the store's
            // answer.
            Intent purchase = new Intent("store.PURCHASE").putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", GOLD_PURCHASE);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Both lists hold a single GOLD entry, which is what the check-GOLD button finds.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Collections.singletonList(GOLD_SKU)));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList(GOLD_PURCHASE)));
            return bundle;
        }
    }

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class ExitException extends SecurityException {
    }

    protected SIMChangeAlarmApplication app;
    protected TelephonyManager telephony;

    @Before
    public void setUpPhone() {
        app = (SIMChangeAlarmApplication) RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        setSim(SIM_SERIAL);
        SmsLog.SENT.clear();
        // Every exit attempt throws ExitException, so System.exit in app code ends only the
        // current call instead of the test JVM; checkPermission is overridden empty so no other
        // check fails under this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitException();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @After
    public void resetProcess() throws Exception {
        // Removing the manager first gives System.exit back its normal behaviour for whatever runs
        // after the test.
        System.setSecurityManager(null);
        InAppBillingServiceLocator.setService(null);
        // The database is released and each singleton field nulled so the next test builds them
        // afresh instead of reusing this test's instances.
        DBFactory.release();
        resetStatic("com.bridelor.simchangealarm2.settings.ApplicationSettings", "gInstance");
        resetStatic("com.bridelor.simchangealarm2.settings.CurrentSIMSettings", "instance");
        resetStatic("com.bridelor.simchangealarm2.settings.DebugSettings", "gInstance");
        resetStatic("com.bridelor.core.loctrk.LocTrk2", "sInstance");
        resetStatic("com.bridelor.simchangealarm2.ActivityMain", "gInstance");
        // SMSTools keeps a waiting-for-location flag and a pending SMS list as statics; both are
        // reset so a location wait left by one test is not carried into the next.
        Field waiting = Class.forName("com.bridelor.simchangealarm2.common.SMSTools").getDeclaredField("gWaitingLocation");
        waiting.setAccessible(true);
        waiting.set(null, false);
        Field pending = Class.forName("com.bridelor.simchangealarm2.common.SMSTools").getDeclaredField("gPendingSMS");
        pending.setAccessible(true);
        ((java.util.List<?>) pending.get(null)).clear();
    }

    /** Buys GOLD on the GOLD screen from a store set to paid; returns the finished GOLD screen. */
    protected ActivityGold buyGold() {
        // The paid store must be set before the GOLD screen is built.
        InAppBillingServiceLocator.setService(new PaidBillingService());
        ActivityGold gold = Robolectric.buildActivity(ActivityGold.class).setup().get();
        gold.findViewById(R.id.gold_button_purchase_gold).performClick();
        // The buy press starts the store screen for a result; its intent carries the purchase and
        // is returned with the request code of the last intent sender request.
        Intent storeScreen = shadowOf(gold).getNextStartedActivityForResult().intent;
        gold.onActivityResult(shadowOf(gold).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, storeScreen);
        // Idling lets the work posted by the purchase finish before the caller checks GOLD.
        ShadowLooper.idleMainLooper();
        return gold;
    }

    /**
     * Nulls a private static field by name; a renamed field throws NoSuchFieldException and fails
     * the teardown.
     */
    private static void resetStatic(String className, String fieldName) throws Exception {
        Field f = Class.forName(className).getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected void setSim(String serial) {
        // Only the serial varies; the other identity values stay the same for each call, so
        // expected texts such as AlarmSMSTest.INFO can hold the phone id.
        shadowOf(telephony).setLine1Number("+36301234567");
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("216301234567890");
        shadowOf(telephony).setSimSerialNumber(serial);
        shadowOf(telephony).setSimCountryIso("hu");
        shadowOf(telephony).setSimOperator("21630");
        shadowOf(telephony).setSimOperatorName("Telekom HU");
    }

    /** Launches the app from its launcher activity and follows it to the main screen. */
    protected ActivityMain startMain() {
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        // ActivityStarter's next started activity is the intent for the main screen; the app's
        // queue is then cleared so later getNextStartedActivity calls see only what the test
        // causes.
        Intent next = shadowOf(starter).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Launches the main screen and closes the new-version dialog of the first start. */
    protected ActivityMain startMainPastFirstRun() {
        ActivityMain main = startMain();
        Dialog first = ShadowDialog.getLatestDialog();
        // The dialog is closed only if one exists and is still showing, so later starts with no
        // dialog pass through unchanged.
        if (first != null && first.isShowing())
            first.dismiss();
        return main;
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    protected static void type(Dialog dialog, int fieldId, String text) {
        ((EditText) dialog.findViewById(fieldId)).setText(text);
    }

    protected static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the work the button posts to the main looper run before the
        // caller checks results.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void clickOk(AlertDialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}

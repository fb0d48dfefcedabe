package com.bridelor.simchangealarm2.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.bridelor.core.loctrk.LocTrk2;
import com.bridelor.core.loctrk.LocTrkLocation;
import com.bridelor.core.loctrk.LocationListenerAbstract;
import com.bridelor.simchangealarm2.R;
import com.bridelor.simchangealarm2.analytics.GATracking;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and sends the test and alarm SMS. Texts without location go out at once; texts with
 * location wait for one fix from LocTrk2, and every number asking while that wait runs joins it,
 * so all of them are sent when the fix comes, or when the location timeout setting has passed.
 */
public class SMSTools {

    /**
     * One SMS waiting for the location fix.
     */
    private static class PendingSMS {
        private final Context mContext;
        private final String mPhone;
        private final SMSAlarmType mType;
        private final boolean mAlarm;

        private PendingSMS(Context context, String phone, SMSAlarmType type, boolean alarm) {
            mContext = context;
            mPhone = phone;
            mType = type;
            mAlarm = alarm;
        }
    }

    /**
     * Guarded by itself, together with gWaitingLocation: callers come from the main thread and
     * from Timer threads.
     */
    private static final List<PendingSMS> gPendingSMS = new ArrayList<PendingSMS>();
    private static boolean gWaitingLocation = false;
    private static long gWaitStartMillis;

    public static void runSendingTestSMS(Context ctx, String phone, SMSAlarmType type) {
        runSending(ctx, phone, type, false);
    }

    /**
     * After sending, the receiver is marked sent so a restarted service does not alarm it again.
     */
    public static void runSendingAlarmSMS(Context ctx, String phone, SMSAlarmType type) {
        runSending(ctx, phone, type, true);
    }

    private static void runSending(Context ctx, String phone, SMSAlarmType type, boolean alarm) {
        if (type.isIncludeLocation())
            sendAfterLocationUpdate(new PendingSMS(ctx.getApplicationContext(), phone, type, alarm));
        else
            sendSMS(ctx, phone, type, alarm, getSMSText(type, null));
    }

    /**
     * Every text starts with the alarm prefix, the one ServiceRemoteControl.isAlarmSMS looks for;
     * all parts come from the application's resources so the text is in one language.
     */
    private static String getSMSText(SMSAlarmType type, LocTrkLocation location) {
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
        String body;
        if (type.isIncludeLocation())
            body = app.getSIMChangeAlarmLocationText(type, location);
        else if (type.isIncludeSIMInfo())
            body = app.getSIMChangeAlarmSIMInfoText(app.getCurrentSIMInfo());
        else
            body = app.getString(R.string.sms_text_test);
        return app.getString(R.string.sms_text_alarm_prefix) + body;
    }

    /**
     * A text longer than one SMS is divided and sent as a multipart message. The parts are
     * counted first with SmsMessage, which needs no telephony service, so a text that fits one
     * SMS goes straight to sendTextMessage.
     */
    private static void sendSMS(Context ctx, String phone, SMSAlarmType type, boolean alarm, String text) {
        SmsManager smsManager = SmsManager.getDefault();
        int partCount = SmsMessage.calculateLength(text, false)[0];
        if (partCount > 1) {
            ArrayList<String> parts = smsManager.divideMessage(text);
            smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
        }
        else
            smsManager.sendTextMessage(phone, null, text, null, null);

        if (alarm) {
            GATracking.trackEventSendAlarmSMS(ctx, type);
            final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
            app.receiverPhoneSetSended(phone);
        }
        else
            GATracking.trackEventSendTestSMS(ctx, type);
    }

    /**
     * Queues the SMS and starts LocTrk2 unless a wait is already running. LocTrk2 is started on
     * the main looper, since callers may be on a Timer thread without one.
     */
    private static void sendAfterLocationUpdate(PendingSMS sms) {
        boolean startLocationUpdate;
        synchronized (gPendingSMS) {
            gPendingSMS.add(sms);
            startLocationUpdate = !gWaitingLocation;
            if (startLocationUpdate)
                gWaitStartMillis = System.currentTimeMillis();
            gWaitingLocation = true;
        }
        if (startLocationUpdate)
            startLocationUpdate(sms.mContext);
    }

    /**
     * A LocTrk2 wait ends after its own 20 s; while the location timeout setting (seconds) has
     * not passed since the wait began, a wait that brought no fix is started again. The post
     * also lets LocTrk2 close its previous wait before the new one starts.
     */
    private static void startLocationUpdate(final Context ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    LocTrk2 locTrk = LocTrk2.getInstance(ctx);
                    locTrk.setLocationRunnable(new LocationListenerAbstract.LocationRunnable() {
                        @Override
                        public void locationUpdate(LocTrkLocation location) {
                            final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
                            long timeout = app.getApplicationSettings().getRequestLocationTimeout() * LocTrk2.MILLISECONDS_PER_SECOND;
                            if (location == null && System.currentTimeMillis() - gWaitStartMillis < timeout)
                                startLocationUpdate(ctx);
                            else
                                onLocationUpdate(location);
                        }
                    });
                    locTrk.enableLocationUpdate();
                } catch (Throwable e) {
                    // Without a running wait nobody would send the queue: send it with an unknown
                    // location.
                    DebugTools.methodLogDebug(SMSTools.class, "sendAfterLocationUpdate", e);
                    onLocationUpdate(null);
                }
            }
        });
    }

    /**
     * Runs on the main thread with the fix, or null when none came in time. Each queued SMS is
     * sent with its own type; a failure for one number is only logged, so the others still go.
     */
    private static void onLocationUpdate(LocTrkLocation location) {
        List<PendingSMS> pending;
        synchronized (gPendingSMS) {
            pending = new ArrayList<PendingSMS>(gPendingSMS);
            gPendingSMS.clear();
            gWaitingLocation = false;
        }

        for (PendingSMS sms : pending) {
            try {
                sendSMS(sms.mContext, sms.mPhone, sms.mType, sms.mAlarm, getSMSText(sms.mType, location));
            } catch (Throwable e) {
                DebugTools.methodToastDebug(SMSTools.class, "onLocationUpdate", e);
                DebugTools.methodLogDebug(SMSTools.class, "onLocationUpdate", e);
            }
        }
    }
}

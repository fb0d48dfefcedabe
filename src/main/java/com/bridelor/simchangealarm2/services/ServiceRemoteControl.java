/*
 * Classifies incoming SMS bodies and answers remote location requests with a location SMS.
 * isAlarmSMS matches the app's own alarm prefix. isRemoteControlWmpSMS matches a command followed
 * by the control code. isNeedProcessRemoteControlSMS adds conditions on SMS sending, the SIM and
 * the sender. onStartCommand reads the sender address from the intent extras and sends it an SMS
 * in the configured location representation.
 */
package com.bridelor.simchangealarm2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.simchangealarm2.R;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.SMSAlarmType;
import com.bridelor.simchangealarm2.common.SMSTools;

public class ServiceRemoteControl extends Service {
    public static final String EXTRA_SMS_ADDR = "smsAddr";
    public static final String EXTRA_SMS_BODY = "smsBody";

    public static final String REMOTE_COMMAND_WHERE_IS_MY_PHONE_1 = "wmp?";
    public static final String REMOTE_COMMAND_WHERE_IS_MY_PHONE_2 = "whereismyphone?";

    /**
     * The prefix is read from string resources on each call, and a null body never counts as an
     * alarm.
     */
    public static boolean isAlarmSMS(String smsBody) {
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
        final String alarmPrfix = app.getApplicationContext().getString(R.string.sms_text_alarm_prefix);
        return (smsBody != null && smsBody.startsWith(alarmPrfix));
    }

    public static boolean isRemoteControlWmpSMS(String smsBody) {
        // The raw body is measured before whitespace is stripped, so an 8-character body such as
        // "wmp?1234" is rejected before any settings are read.
        if (smsBody == null || smsBody.length() < 9)
            return false;

        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
        String cntrlCode = app.getApplicationSettings().getControlCode();
        // An invalid stored control code turns remote commands off, whatever the body says.
        boolean controlCodeValid = app.isControlCodeValid(cntrlCode);

        if (controlCodeValid) {
            // All whitespace is removed and the text is lowercased, so "WMP? 12345" matches
            // "wmp?12345". The control code is appended as stored, so a code containing uppercase
            // letters can never match.
            String smsCanonical = smsBody.trim();
            smsCanonical = smsCanonical.replaceAll("\\s","");
            smsCanonical = smsCanonical.toLowerCase();
            // startsWith accepts trailing text. For example, with code "1234" the body "WMP? 12345
            // now" becomes "wmp?12345now" and matches.
            return (smsCanonical.startsWith(REMOTE_COMMAND_WHERE_IS_MY_PHONE_1+cntrlCode) ||
                    smsCanonical.startsWith(REMOTE_COMMAND_WHERE_IS_MY_PHONE_2+cntrlCode));
        }//if(control code valid)
        else
            return false;
    }//isRemoteControlWmpSMS

    public static boolean isNeedProcessRemoteControlSMS(String fromAddr,String smsBody) {
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
        // Evaluation stops at the first false condition. The SIM condition passes when the
        // original SIM is allowed or the SIM changed, and the sender list is consulted only when
        // remote control is not open to any sender.
        return app.isNeedSendSMS() &&
                isRemoteControlWmpSMS(smsBody) &&
                (app.getApplicationSettings().isRemoteControlForOriginalSIM() || app.getCurrentSIMSettings().changed()) &&
                (app.getApplicationSettings().isRemoteControlFromAny() || app.checkPhoneNumberInList(fromAddr));
    }//isNeedProcessRemoteControlSMS

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the intent is null and there is no sender to answer.
        if (intent == null)
            return Service.START_STICKY;
        // Only the address extra is read; the body extra is not checked here, and this method
        // makes no decision of its own.
        String smsAddr = intent.getExtras().getString(EXTRA_SMS_ADDR);
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
        LocTrkLocationRepresent locRepesent = app.getApplicationSettings().getSendLocationRepresent();
        // The SMS type follows the current location representation setting, as the delayed SMS in
        // ServiceOnSIMChanged does.
        SMSAlarmType smsType = SMSAlarmType.valueOf(locRepesent);
        SMSTools.runSendingAlarmSMS(this,smsAddr,smsType);
        return Service.START_STICKY;
    }//onStartCommand
}//class ServiceRemoteControl

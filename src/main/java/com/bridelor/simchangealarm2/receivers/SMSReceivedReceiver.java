/*
 * Filters the SMS-received broadcast and starts ServiceRemoteControl once for each message that
 * ServiceRemoteControl.isNeedProcessRemoteControlSMS accepts, passing the sender address and body
 * as extras; any other broadcast action or message is ignored.
 */
package com.bridelor.simchangealarm2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.bridelor.simchangealarm2.services.ServiceRemoteControl;

/**
 * Starts ServiceRemoteControl for every incoming SMS that is a remote control command it must
 * answer; other messages are left alone.
 */
public class SMSReceivedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // "android.provider.Telephony.SMS_RECEIVED"
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;

        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A null array leaves nothing to check, so the receiver returns without starting anything.
        if (messages == null)
            return;

        for (SmsMessage message : messages) {
            if (message == null)
                continue;
            String from = message.getOriginatingAddress();
            String body = message.getMessageBody();
            // The service is started per accepted message, so several accepted messages in one
            // broadcast give several starts, each with its own address and body.
            if (ServiceRemoteControl.isNeedProcessRemoteControlSMS(from, body)) {
                Intent serviceIntent = new Intent(context, ServiceRemoteControl.class);
                serviceIntent.putExtra(ServiceRemoteControl.EXTRA_SMS_ADDR, from);
                serviceIntent.putExtra(ServiceRemoteControl.EXTRA_SMS_BODY, body);
                context.startService(serviceIntent);
            }
        }//for(messages)
    }//onReceive
}//class SMSReceivedReceiver

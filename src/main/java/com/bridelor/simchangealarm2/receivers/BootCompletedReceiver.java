package com.bridelor.simchangealarm2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;

/**
 * Hands the boot broadcast to the application, which arms the defence and starts the SIM check.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
            app.onBootCompleted(context);
        }
    }
}//class BootCompletedReceiver

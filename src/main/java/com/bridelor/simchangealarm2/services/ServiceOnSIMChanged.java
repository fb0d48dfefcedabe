/*
 * Runs as a started service that waits until the current SIM serial reads as valid, polling on its
 * Timer, and then asks the current SIM settings whether the SIM changed. If it changed and the
 * application allows sending SMS, it marks the last alarm in the settings and walks the
 * ReceiverPhone rows. Each active receiver with no recorded alarm gets an SIM-info alarm SMS, plus
 * a delayed location SMS when the settings ask for one. The service stops itself when the SIM is
 * unchanged or sending is off. onDestroy cancels the Timer, which drops any pending polls and
 * location SMS.
 */
package com.bridelor.simchangealarm2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridelor.core.db.ormlite.DAO;
import com.bridelor.core.db.ormlite.DBIterator;
import com.bridelor.core.loctrk.LocTrk2;
import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.DebugTools;
import com.bridelor.simchangealarm2.common.SMSAlarmType;
import com.bridelor.simchangealarm2.common.SMSTools;
import com.bridelor.simchangealarm2.db.ReceiverPhone;
import com.bridelor.simchangealarm2.settings.SendLocationType;

import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

public class ServiceOnSIMChanged extends Service {
    // One timer thread serves the SIM serial polling and the delayed location SMS.
    private final Timer mTimer = new Timer();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugTools.methodLogDebug(this,"onStartCommand");
        try {
            onSIMChangedWaitValid();
        } catch (Throwable e) {
            DebugTools.methodToastDebug(this, "onStartCommand", e);
            DebugTools.methodLogDebug(this, "onStartCommand", e);
        }//try-catch
        // START_STICKY asks Android to restart the service if it is killed. The restart calls
        // onStartCommand again, which repeats the whole SIM check.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer accepts no further tasks, so nothing may schedule on it after this.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * While the SIM serial is not yet valid, the check runs again every second on the service's
     * timer until it is valid. The service then stops if the SIM is unchanged.
     */
    private void onSIMChangedWaitValid() {
        DebugTools.methodLogDebug(this,"onSIMChangedWaitValid");
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();

        try {
            if (app.getCurrentSIMSettings().isSIMSerialValid()) {
                if (app.getCurrentSIMSettings().changed())
                    onSIMChanged();
                else
                    stopSelf();
            }
            else
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onSIMChangedWaitValid();
                    }
                },1000);
        } catch (Throwable e) {
            DebugTools.methodToastDebug(this, "onSIMChangedWaitValid", e);
            DebugTools.methodLogDebug(this, "onSIMChangedWaitValid", e);
        }//try-catch
    }//onSIMChangedWaitValid

    @SneakyThrows
    private void onSIMChanged() {
        final SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();

        if (app.isNeedSendSMS())
        {
            // This is recorded before any SMS goes out, so it is set even if every send fails.
            app.getApplicationSettings().setLastAlarm(true);
            // The iterator holds database resources, so the finally block closes it even when
            // iteration itself throws.
            DBIterator<ReceiverPhone> i = DAO.iterator(ReceiverPhone.class);
            try {
                while (i.hasNext()) {
                    final ReceiverPhone p = i.next();
                    // The alarm flag is only read here; this loop never writes anything back to
                    // the row.
                    if (p.isActive() && !p.isAlarmSended()) {
                        // Each send has its own catch, so a failure for one receiver still lets
                        // its location SMS be scheduled and the loop go on to the remaining
                        // receivers.
                        try {
                            SMSTools.runSendingAlarmSMS(this, p.getPhoneNumber(), SMSAlarmType.CURRENT_SIM_INFO);
                        } catch (Throwable e) {
                            DebugTools.methodToastDebug(this, "onSIMChanged", e);
                            DebugTools.methodLogDebug(this, "onSIMChanged", e);
                        }
                        try {
                            SendLocationType slt = app.getApplicationSettings().getSendLocationType();
                            if (slt.isSendLocation()) {
                                // Schedules one task per receiver. The delay setting is in seconds
                                // and is multiplied by LocTrk2.MILLISECONDS_PER_SECOND, so a
                                // setting of 30 fires after 30 of those units.
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The representation is read when the task fires, not when
                                        // it is scheduled, so a setting changed during the delay
                                        // takes effect.
                                        LocTrkLocationRepresent locRepesent = app.getApplicationSettings().getSendLocationRepresent();
                                        SMSAlarmType smsType = SMSAlarmType.valueOf(locRepesent);
                                        SMSTools.runSendingAlarmSMS(ServiceOnSIMChanged.this,p.getPhoneNumber(),smsType);
                                    }
                                },app.getApplicationSettings().getRequestLocationAtBootDelay()*LocTrk2.MILLISECONDS_PER_SECOND);
                            }//if(location sending request)
                        } catch (Throwable e) {
                            DebugTools.methodToastDebug(this, "onSIMChanged", e);
                            DebugTools.methodLogDebug(this, "onSIMChanged", e);
                        }
                    }//if(active && not sended)
                }//while(i.hasNext)
            }
            finally {
                i.close();
            }//try-finally
        }//if(send sms)
        else
            stopSelf();
    }//private void onSIMChanged()
}//class ServiceOnSIMChanged

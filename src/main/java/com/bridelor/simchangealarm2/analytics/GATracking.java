/*
 * Sends Google Analytics events for test and alarm SMS sends, labelled with the alarm type's
 * string value, only when the application has tracking enabled. Both methods use one category and
 * differ only in the action name. Any exception is caught and dropped, so a tracking failure never
 * reaches the caller.
 */
package com.bridelor.simchangealarm2.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bridelor.core.app.Application;
import com.bridelor.simchangealarm2.common.SMSAlarmType;

public class GATracking {

	private static final String GA_TRACK_CATEGORY_SIMCHANGEALARM = "SIMChangeAlarm";
	private static final String GA_TRACK_ACTION_SIMCHANGEALARM_SEND_ALARM_SMS = "send_alarm_sms";
	private static final String GA_TRACK_ACTION_SIMCHANGEALARM_SEND_TEST_SMS = "send_test_sms";
	
	@SuppressWarnings("unused")
	public static void trackEventSendTestSMS(Context ctx, SMSAlarmType smsAlarmType) {
		try {
	        // The label is read before the tracking check, so a null alarm type throws here even
	        // with tracking off, and that exception is swallowed like any other.
	        String sAlarmType = smsAlarmType.getStringValue();
			
			if (Application.getInstance().isUseGoogleAnalyticsTracking()) {
				Tracker easyTracker = Application.getInstance().getGoogleAnalyticsTracker();
	            
				easyTracker.send(
						new HitBuilders.EventBuilder(GA_TRACK_CATEGORY_SIMCHANGEALARM, GA_TRACK_ACTION_SIMCHANGEALARM_SEND_TEST_SMS)
						.setLabel(sAlarmType)
						.build());
			}
		} catch (Throwable t) {
			
		}
	}
	
	@SuppressWarnings("unused")
	public static void trackEventSendAlarmSMS(Context ctx, SMSAlarmType smsAlarmType) {
		try {
	        String sAlarmType = smsAlarmType.getStringValue();
			
			if (Application.getInstance().isUseGoogleAnalyticsTracking()) {
				Tracker easyTracker = Application.getInstance().getGoogleAnalyticsTracker();
	            
				easyTracker.send(
						new HitBuilders.EventBuilder(GA_TRACK_CATEGORY_SIMCHANGEALARM, GA_TRACK_ACTION_SIMCHANGEALARM_SEND_ALARM_SMS)
						.setLabel(sAlarmType)
						.build());
			}
		} catch (Throwable t) {
			
		}
	}

}

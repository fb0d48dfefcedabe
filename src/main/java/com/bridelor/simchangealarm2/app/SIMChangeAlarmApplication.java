/*
 * Application object that holds the in-memory password-entered flag, opens and releases the
 * database with the process, and provides helpers over the stored receiver phones and the
 * settings. Boot handling marks the boot time, clears every receiver's alarm-sent flag and starts
 * the SIM-change service. Activation stores the current SIM when turning on, clears the sent flags
 * and the last-alarm flag, then saves the active state. It also builds the alarm SMS texts and
 * matches phone numbers against receivers by their last eight digits.
 */
package com.bridelor.simchangealarm2.app;

import android.content.Context;
import android.content.Intent;

import com.bridelor.core.app.Application;
import com.bridelor.core.db.ormlite.DAO;
import com.bridelor.core.db.ormlite.DBIterator;
import com.bridelor.core.loctrk.LocTrkLocation;
import com.bridelor.core.phone.sim.SIMInfo;
import com.bridelor.simchangealarm2.ActivityMain;
import com.bridelor.simchangealarm2.R;
import com.bridelor.simchangealarm2.common.SMSAlarmType;
import com.bridelor.simchangealarm2.db.DBFactory;
import com.bridelor.simchangealarm2.db.ReceiverPhone;
import com.bridelor.simchangealarm2.db.ReceiverPhoneDAO;
import com.bridelor.simchangealarm2.services.ServiceOnSIMChanged;
import com.bridelor.simchangealarm2.settings.ApplicationSettings;
import com.bridelor.simchangealarm2.settings.CurrentSIMSettings;
import com.bridelor.simchangealarm2.settings.DebugSettings;

import java.util.regex.Pattern;

public class SIMChangeAlarmApplication extends Application {

	/**
	 * Kept only in memory and set to false on create and terminate, so a new process starts
	 * without an accepted password.
	 */
	private boolean passwordEntered;
	
	@Override
	public void onCreate() {
		// Created - not entered password
		setPasswordEntered(false);
		
		// The database is initialised before super.onCreate, so it is ready for anything the base
		// class runs there.
		DBFactory.init(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		// Destroied - not entered password
		setPasswordEntered(false);
		
		DBFactory.release();
		super.onTerminate();
	}	

	@Override
	protected Class<ActivityMain> getLaunchActivityClass() {
		return ActivityMain.class;
	}	

	// Password - entered (or not)
	public void setPasswordEntered() {
		setPasswordEntered(true);
	}
	
	public void setPasswordEntered(boolean set) {
		passwordEntered = set;
	}
	
	public boolean isPasswordEntered() {
		return passwordEntered;
	}
	
	// Need send sms
	public boolean isNeedSendSMS() {
		return getApplicationSettings().isApplicationActive();
	}
	
	// Receivers tools
	public ReceiverPhone getReceiverPhone(String phoneNumber) {
		return DAO.getDAO(ReceiverPhoneDAO.class).getByPhoneNumber(phoneNumber);
	}
	
	public boolean receiverPhoneIsSended(String phoneNumber) {
		ReceiverPhone rp = DAO.getDAO(ReceiverPhoneDAO.class).getByPhoneNumber(phoneNumber);
		// An unknown number counts as not sent.
		return (rp != null) ? rp.isAlarmSended() : false;
	}

	public void receiverPhoneSetSended(String phoneNumber) {
		ReceiverPhone rp = DAO.getDAO(ReceiverPhoneDAO.class).getByPhoneNumber(phoneNumber);
		// Unknown numbers are ignored, and no record is created.
		if (rp != null) {
			rp.setAlarmSended(true);
			DAO.update(rp);
		}
	}

	// Broadcasts handlers
	public void onBootCompleted(Context context) {
		// Boot time for alarm - activate defence mode
		getApplicationSettings().setDeviceBootTime(true);

		// No alarmed values
		receverPhonesResetSended();
		
		// Start service
		Intent startServiceIntent = new Intent(context, ServiceOnSIMChanged.class);
		// The service is started only after every sent flag has been cleared.
		context.startService(startServiceIntent);
	}
	
	public void receverPhonesResetSended() {
		// Each record is updated while iterating, and the finally block closes the iterator even
		// if an update throws.
		DBIterator<ReceiverPhone> it = DAO.iterator(ReceiverPhone.class);
		try {
			while (it.hasNext()) {
				ReceiverPhone rp = it.next();
				rp.setAlarmSended(false);
				DAO.update(rp);
			}
		} finally {
			it.close();
		}
	}

	// Activate / deactivate
	public void activateDeactivateApp(boolean activate) {
		// Store current SIM on defence activate
		if (activate) getCurrentSIMSettings().setCurrentSIMInfo(getCurrentSIMInfo());
		
		// Reset sended values on application start/stop
		receverPhonesResetSended();
		// Both activate and deactivate clear the last-alarm flag along with every receiver's sent
		// flag.
		getApplicationSettings().setLastAlarm(false);
		
		// Activate/Deactivate
		getApplicationSettings().setApplicationActive(activate);
	}

	// Settings
	@Override
	public ApplicationSettings getApplicationSettings() {
		// Each call looks the settings up through the application context.
		return ApplicationSettings.get(getApplicationContext());
	}

	public CurrentSIMSettings getCurrentSIMSettings() {
		return CurrentSIMSettings.get(getApplicationContext());
	}
	
	@Override
	public DebugSettings getDebugSettings() {
		return DebugSettings.get(getApplicationContext());
	}

	
	// SIM info alarm text
	public String getSIMChangeAlarmSIMInfoText(SIMInfo simInfo) {
		String sPhoneId = getString(R.string.sms_text_alarm_info_phone_id, simInfo.getPhoneId());
		String sNewSIMSerial = getString(R.string.sms_text_alarm_info_new_sim_serial, simInfo.getSIMSerial());
		
		// RCS
		String sRCS = "";
		String controlCode = getApplicationSettings().getControlCode();
		// The remote-control part is added only for a valid code. For example, "12345" with GOLD
		// puts "wmp?12345" into its resource text, while otherwise that slot gets an empty string.
		if (isControlCodeValid(controlCode)) {
			sRCS = "wmp?" + controlCode;
			sRCS = getString(R.string.sms_text_alarm_info_remote_control_code, sRCS);
		}
		
		return getString(R.string.sms_text_alarm_info, sPhoneId, sNewSIMSerial, sRCS);
	}

	// Location
	public String getSIMChangeAlarmLocationText(SMSAlarmType smsAlarmType, LocTrkLocation location) {
		// Java asserts run only when enabled, so this precondition is not enforced otherwise. A
		// null location prints the unknown-location text.
		assert (smsAlarmType != null && smsAlarmType.isIncludeLocation());
		
		return getString(R.string.sms_text_alarm_location,
				(location == null) ? getString(R.string.sms_text_alarm_location_unknown) :
					smsAlarmType.getIncludeLocationRepresent().getString(location));
	}
	
	// Reset settings if application old version
	public void resetSettingsForVersionLess(int versionLess) {
		int applicationVersionCode = getApplicationSettings().getApplicationVersionCode();
		// Example: a stored code of 10 with a limit of 12 clears all settings, while a stored 12
		// keeps them.
		if (applicationVersionCode < versionLess) getApplicationSettings().clear();
	}
	
	// Check on firstrun
	public boolean checkFirstRunAndUpdateVersion(Runnable onFirstRun) {
		// Current application version
		boolean firstRun = false;
		int applicationVersionCode = getVersionCode();
		int preferencesVersionCode = getApplicationSettings().getApplicationVersionCode();

		// Any difference counts as a first run, including a downgrade. The callback runs before
		// the new version is saved.
		if (applicationVersionCode != preferencesVersionCode) {
			firstRun = true;
			if (onFirstRun != null) onFirstRun.run();
		}
		
		// The version is saved only after the callback returns, so a callback that throws leaves
		// the stored code unchanged, and the next call reports a first run again.
		if (firstRun) getApplicationSettings().setCurrentApplicationVersion();
		
		return firstRun;
	}
	
	// RCS validate helper
	public boolean isControlCodeValid(String controlCode) {
		boolean res = false;
		if (controlCode != null && isGOLD()) {
			// Needs exactly five digits and GOLD; "1234" and "123456" fail, and any code fails
			// without GOLD.
			Pattern p = Pattern.compile("^\\d{5}$");
			res = p.matcher(controlCode).find();
		}
		return res;
	}
	
	// check phone number in list helper
	private String makePhoneNumberCanonical(String phoneNumber) {
		// Keeps only the digits and then the last 8, so "+36 (30) 123-4567" becomes "01234567";
		// null gives "".
		if (phoneNumber == null) return "";
		
		// stage 1 - digits only
		final StringBuffer sb = new StringBuffer();
		for (int ci = 0; ci < phoneNumber.length(); ci++) {
			char c = phoneNumber.charAt(ci);
			switch (c) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					sb.append(c);
					break;
			}
		}
		String result = sb.toString();
		
		// stage 2 - last 8 digits
		int len = result.length();
		// Keeping the last 8 digits lets national and international forms match; "06301234567" and
		// "+36301234567" both give "01234567".
		if (len > 8) result = result.substring(len - 8);

		return result;
	}

	public boolean checkPhoneNumberInList(String phoneNumber) {
		String canonicalPhoneNumber = makePhoneNumberCanonical(phoneNumber);

		for (ReceiverPhone rp : DAO.list(ReceiverPhone.class)) {
			String phoneNumber2 = makePhoneNumberCanonical(rp.getPhoneNumber());
			// On digit strings, equalsIgnoreCase acts as plain equality. Numbers that agree in
			// their last eight digits count as the same, and the loop returns at the first match.
			if (phoneNumber2.equalsIgnoreCase(canonicalPhoneNumber)) return true;
		}

		return false;
	}
	
	// GOLD
	@Override
	public boolean isGOLD() {
		return getApplicationSettings().isPurchaseGold();
	}
	
	// Ad
	@Override
	public boolean isAdInjected() {
		// Always true; whether ads show is decided by the provider selector, which returns null
		// for GOLD.
		return true;
	}
	
	// GA tracking
	@Override
	protected String getGoogleAnalyticsTrackingId() {
		return getResources().getString(R.string.ga_trackingId);
	}
	
}

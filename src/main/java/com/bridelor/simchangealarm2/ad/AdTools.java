/*
 * Picks the ad provider name for the ad manager: null for GOLD purchasers, the debug-settings
 * provider in debug mode, and "admob" otherwise.
 */
package com.bridelor.simchangealarm2.ad;

import com.bridelor.core.ad.AdManager;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.DebugTools;

public class AdTools {

	// Set ad provider
	public static AdManager.AdProviderSelector AD_PROVIDER_SELECTOR = new AdManager.AdProviderSelector() {
		
		@Override
		public String get() {
			return ((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).isGOLD() ? null :
				(DebugTools.isDebugMode()) ? SIMChangeAlarmApplication.getInstance().getDebugSettings().getAdProvider() : "admob";
		}
	};

}

/*
 * Base application class that keeps a static instance of itself, optionally sets up Google
 * Analytics in onCreate, and offers lifecycle hooks that activities are expected to call.
 * onActivityCreate applies the forced-English setting. onActivityResume restarts the app when that
 * setting and the activity's locale disagree. onActivityStart and onActivityStop report to
 * analytics only when a tracker was created. Subclasses supply the settings objects, the tracking
 * id and the launch activity used by restart, and getInstance relies on onCreate having run first.
 */
package com.bridelor.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bridelor.core.common.StringUtils;
import com.bridelor.core.debug.DebugTools;
import com.bridelor.core.phone.sim.SIMInfo;
import com.bridelor.core.phone.sim.SIMManager;
import com.bridelor.core.settings.ApplicationSettingsBase;
import com.bridelor.core.settings.DebugSettingsBase;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class Application extends android.app.Application
{
	/**
	 * Assigned in onCreate and returned by getInstance; null until the framework has created the
	 * application.
	 */
	protected static Application	gInstance;

	// Google analytics
	protected GoogleAnalytics		mGoogleAnalytics;
	/**
	 * Stays null when isUseGoogleAnalitycs returns false or the tracking id is blank, which is
	 * exactly what isUseGoogleAnalyticsTracking tests.
	 */
	protected Tracker				mGoogleAnalyticsTracker;

	@Override
	public void onCreate()
	{
		super.onCreate();

		gInstance = this;

		String gaTrackingId = getGoogleAnalyticsTrackingId();
		if (isUseGoogleAnalitycs() && StringUtils.isNonBlank(gaTrackingId))
		{
			mGoogleAnalytics = GoogleAnalytics.getInstance(this);
			// Hits queued locally are sent every 1800 seconds, that is every 30 minutes.
			mGoogleAnalytics.setLocalDispatchPeriod(1800);

			mGoogleAnalyticsTracker = mGoogleAnalytics.newTracker(gaTrackingId);
			mGoogleAnalyticsTracker.enableExceptionReporting(true);
			mGoogleAnalyticsTracker.enableAdvertisingIdCollection(true);
			mGoogleAnalyticsTracker.enableAutoActivityTracking(true);
		}
	}

	// Application information

	public String getVersionName()
	{
		String ver;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// Falls back to the version code as text; since that lookup fails the same way, the
			// result is then "0".
			ver = Integer.valueOf(getVersionCode()).toString();
		}
		return ver;
	}

	public int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionCode;
	}

	// Utils
	public SIMInfo getCurrentSIMInfo()
	{
		return SIMManager.getCurrentSIMInfo(this);
	}

	// Menu
	public void setHasPermanentMenuKey()
	{
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			// Sets the private static field through reflection so the framework behaves as if the
			// device had no hardware menu key; if the field is absent or inaccessible the
			// exception is swallowed and nothing changes.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex)
		{
		}
	}

	// Debug mode
	public boolean isDebugMode()
	{
		return DebugTools.isDebugModeAvailable() && getDebugSettings().isDebugMode();
	}

	public void setDebugMode(boolean debugMode)
	{
		// When debug tools are unavailable, false is stored whatever the argument, and isDebugMode
		// checks availability again on read.
		debugMode = !DebugTools.isDebugModeAvailable()?false:debugMode;
		getDebugSettings().setDebugMode(debugMode);
	}

	// GOLD mode
	public boolean isGOLD()
	{
		return getApplicationSettings().isPurchaseGold();
	}

	// Activity management
	public void restart()
	{
		restart(null);
	}

	public void restart(Activity activity)
	{
		Intent i = new Intent(getApplicationContext(), getLaunchActivityClass());
		// NEW_TASK is needed because the intent is started from the application context rather
		// than an activity; CLEAR_TOP removes activities above an existing instance of the launch
		// activity.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		if (activity != null)
			activity.finish();
	}

	public void exit(Activity activity)
	{
		activity.finish();
		// Ends the whole process right after finishing the activity, so other activities and
		// pending work stop with it.
		System.exit(0);
	}

	// SDK versions
	public boolean isSDKEclair()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public boolean isSDKEclairMR1()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	public boolean isSDKFroyo()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public boolean isSDKHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public boolean isSDKIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public boolean isSDKJellyBean()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public boolean isSDKKitKat()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public boolean isOrientationPortrait(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public boolean isOrientationLandscape(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// Getters
	public static <T extends Application> T getInstance()
	{
		// Java assertions are off unless enabled, so before onCreate this usually returns null
		// rather than failing; the cast is unchecked, so a wrong T fails with ClassCastException
		// at the caller.
		assert gInstance != null;
		return (T) gInstance;
	}

	@SuppressWarnings("unchecked")
	public abstract <T extends ApplicationSettingsBase> T getApplicationSettings();

	@SuppressWarnings("unchecked")
	public abstract <T extends DebugSettingsBase> T getDebugSettings();

	// Locale
	public boolean isNonEnglishDefaultLocale()
	{
		// Compares language codes only, so any English variant such as en_GB counts as English.
		return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) == false;
	}

	public boolean isForcedActivityEnglishLocale(Activity activity)
	{
		final Locale activityLocale = activity.getBaseContext().getResources().getConfiguration().locale;
		// True only when the device default is not English but the activity's resources are, which
		// is the state forceEnglishLocale leaves behind.
		return isNonEnglishDefaultLocale() && Locale.ENGLISH.getLanguage().equals(activityLocale.getLanguage());
	}

	public void forceEnglishLocale(Activity activity)
	{
		final Locale locale = Locale.ENGLISH;
		final Locale activityLocale = activity.getBaseContext().getResources().getConfiguration().locale;
		// Skips the update when the activity already uses English, avoiding a needless
		// configuration change.
		if (activityLocale.getLanguage().equals(locale.getLanguage()) == false)
		{
			Configuration config = new Configuration();
			config.locale = locale;
			activity.getBaseContext().getResources()
					.updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		}
	}

	public void resetLocale(Activity activity)
	{
		Configuration config = new Configuration();
		// Only the locale is set on the fresh Configuration before it is applied to the activity's
		// base resources.
		config.locale = Locale.getDefault();
		activity.getBaseContext().getResources()
				.updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
	}

	public void onActivityCreate(Activity activity)
	{
		boolean forceEnglish = getApplicationSettings().isForceEnglishLanguage();
		if (forceEnglish)
		{
			forceEnglishLocale(activity);
		}
	}

	/**
	 * If the forced-English setting no longer matches the activity's current locale, the default
	 * locale is restored and the app restarts to apply the change everywhere. On an English phone
	 * there is nothing to force, so nothing restarts.
	 */
	public void onActivityResume(Activity activity)
	{
		boolean forceEnglish = getApplicationSettings().isForceEnglishLanguage();
		// Example: the device is in German, the activity is forced to English and the setting is
		// now off, so true != false and the locale is reset and the app restarts; with the setting
		// still on, true == true and nothing happens.
		if (isNonEnglishDefaultLocale() && isForcedActivityEnglishLocale(activity) != forceEnglish)
		{
			resetLocale(activity);
			restart(activity);
		}
	}
	
	public abstract  boolean isAdInjected();
	

	// Google analytics
	protected boolean isUseGoogleAnalitycs()
	{
		return true;
	}

	public GoogleAnalytics getGoogleAnalytics()
	{
		return mGoogleAnalytics;
	}

	public boolean isUseGoogleAnalyticsTracking()
	{
		return mGoogleAnalyticsTracker != null;
	}

	public Tracker getGoogleAnalyticsTracker()
	{
		return mGoogleAnalyticsTracker;
	}

	public void onActivityStart(Activity activity)
	{
		// The first check can be overridden to switch analytics off, and the second skips
		// reporting when no tracker was created; a non-null tracker also means mGoogleAnalytics
		// was set.
		if (isUseGoogleAnalitycs() && isUseGoogleAnalyticsTracking())
			mGoogleAnalytics.reportActivityStart(activity);
	}

	public void onActivityStop(Activity activity)
	{
		if (isUseGoogleAnalitycs() && isUseGoogleAnalyticsTracking())
			mGoogleAnalytics.reportActivityStop(activity);
	}

	protected abstract String getGoogleAnalyticsTrackingId();
	/**
	 * Target activity started by restart.
	 */
	protected abstract <T extends Activity> Class<T> getLaunchActivityClass();
}

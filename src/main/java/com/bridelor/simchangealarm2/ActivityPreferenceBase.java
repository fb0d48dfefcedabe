/*
 * Base for preference screens that forces an English locale when the setting is on, and restarts
 * the app through the application object when that setting changes between creation and a later
 * resume. onCreate keeps the launching intent and the setting's value, and onResume compares the
 * stored value with the current one. Subclasses get the afterSetContentView hook and decide
 * through isHomeAcivity whether Up exits the app or navigates to the parent.
 */
package com.bridelor.simchangealarm2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;

import java.util.Locale;

@SuppressWarnings("deprecation")
public abstract class ActivityPreferenceBase extends PreferenceActivity {

	/**
	 * Setting value seen at onCreate, or at the last resume that found a change; onResume compares
	 * against it.
	 */
	private boolean forceEnglish;
	
	/**
	 * Launching intent, kept so restart() can start a fresh instance of the same screen.
	 */
	private Intent starterIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onCreate()");

		// starter intent
		starterIntent = getIntent();

		// English lang force
		forceEnglish = SIMChangeAlarmApplication.getInstance().getApplicationSettings().isForceEnglishLanguage();
		if (forceEnglish) forceEnglishLocale();
	}

	protected void restart() {
        // The new instance is started before this one finishes, and its onCreate re-reads the
        // locale setting.
        startActivity(starterIntent);
        finish();
	}
	
	// Application navigation and restart handling
	protected boolean isHomeAcivity() {
		// Default is not home, so Up navigates to the parent; subclasses return true to make Up
		// exit the app.
		return false;
	}

	protected void forceEnglishLocale() {
		String languageToLoad = "en";
		Locale locale = new Locale(languageToLoad);
		
		// The configuration is updated only when the current locale is not already English.
		if (!getBaseContext().getResources().getConfiguration().locale.equals(locale)) {
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	protected void resetLocale() {
		Configuration config = new Configuration();
		// Puts the default locale back, undoing an English override.
		config.locale = Locale.getDefault();
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	@Override
	public final void setContentView(int layoutResID) {
		// setContentView is final so that no subclass can skip the afterSetContentView hook that
		// runs next.
		super.setContentView(layoutResID);
		
		// Handler
        afterSetContentView();
	}
	
	// Handler called after the content view is set
    protected void afterSetContentView() {
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onResume()");
		
		// restart if the force English setting was changed
		boolean newForceEnglishNeedCheck = SIMChangeAlarmApplication.getInstance().getApplicationSettings().isForceEnglishLanguage();
		// Example: stored false, setting now true, so the flag becomes true, the locale is reset
		// and the app restarts; the new onCreate then forces English.
		if (forceEnglish != newForceEnglishNeedCheck) {
			forceEnglish = newForceEnglishNeedCheck;
			resetLocale();
			SIMChangeAlarmApplication.getInstance().restart(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onRestart()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onDestroy()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onConfigurationChanged()");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		switch (item.getItemId()) {
			// Up button handler
			case android.R.id.home:
		        // Either branch consumes the event: home screens exit through the application
		        // object, others go up one level.
		        if (isHomeAcivity()) SIMChangeAlarmApplication.getInstance().exit(this);
		        else {
		    		// This ID represents the Home or Up button. In the case of this
		    		// activity, the Up button is shown. Use NavUtils to allow users
		    		// to navigate up one level in the application structure.
		    		NavUtils.navigateUpFromSameTask(this);
		        }
	            ret = true;
		        break;
		    	
		        // Unknown options
	            default:
		        	// Other items go to the framework handling.
		        	ret = super.onOptionsItemSelected(item);
	    		break;
		}
		
		return ret;
	}
	
}

package com.bridelor.simchangealarm2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import com.bridelor.ad.AdBannerAdMob;
import com.bridelor.ad.AdBannerInterstitialAdMob;
import com.bridelor.ad.AdProviderAdMob;
import com.bridelor.core.ad.AdBanner;
import com.bridelor.core.ad.AdBannerInterstitial;
import com.bridelor.core.ad.AdManager;
import com.bridelor.core.ad.AdProvider;
import com.bridelor.core.app.Application;
import com.bridelor.core.common.Tools;
import com.bridelor.simchangealarm2.ad.AdTools;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;

import java.util.Locale;

/**
 * SIMChangeAlarm. Activity base class (page maybe is supported by fragment).
 */
@SuppressLint("Registered")
public abstract class ActivityFragmentBase extends FragmentActivity {


    // ========
    //region Common

    private static final String TITLE_EMPTY_STRING = "";

    //endregion


    // =========
    //region State

    // Settings
    private boolean mForceEnglish;

    //endregion


    // =========
    //region Ad services

    // Ad

    protected AdManager mAdManager;

    /**
     * Set only when a subclass calls setContentView; a subclass that never does leaves these null.
     */
    protected AdProvider mAdProviderAdMob;
    protected AdBanner mAdBannerAdMob;
    /**
     * Stays null when the interstitial id resource is empty, so any use must check for null first.
     */
    protected AdBannerInterstitial mAdBannerInterstitialAdMob;

    //endregion


    // ==========
    //region Setup activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log tag is the package name, so every subclass's lifecycle shows under one filter,
        // told apart by its class name.
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onCreate()");
        super.onCreate(savedInstanceState);

        // Setup action bar.
        setupActionBar();

        // notify application.
        Application.getInstance().onActivityCreate(this);
    }


    // Properties.

    /**
     * Is activity orientation: portrait.
     */
    protected boolean isOrientationPortrait() {
        // Reads the current configuration each call, so the answer can change after a rotation.
        return Tools.isOrientationPortrait(this);
    }
    /**
     * Is activity orientation: landscape.
     */
    protected boolean isOrientationLandscape() {
        return Tools.isOrientationLandscape(this);
    }
    /**
     * Is activity is home activity (Root activity in history).
     */
    protected boolean isHomeAcivity() {return false;}
    /**
     * Is activity should have empty action bar title.
     */
    protected boolean isClearActionBarTitle() {return false;}
    /**
     * Is need hide action bar.
     */
    protected boolean isHideActionBar() {return false;}


    // Actions.

    /**
     * Setup action bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupActionBar() {
        // Setup action bar.
        if( (Tools.isSDKHoneycomb()) && (getActionBar() != null) ) {
            // Uses the platform action bar, not a support one, so nothing runs below Honeycomb.
            if( isHideActionBar() )
                getActionBar().hide();
            if( isClearActionBarTitle() )
                getActionBar().setTitle(TITLE_EMPTY_STRING);

            // Setup action bar home button.
            setupActionBarHomeButton();
            // Setup action bar home button as UP (return to home activity).
            // It is required, only for no-home activities.
            if( !isHomeAcivity() )
                getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Setup action bar home button: make home button as action button.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupActionBarHomeButton() {
        // Checked apart from the Honeycomb test because setHomeButtonEnabled needs Ice Cream
        // Sandwich.
        if( (Tools.isSDKIceCreamSandwich()) && (getActionBar() != null) ) {
            getActionBar().setHomeButtonEnabled(true);
        }
    }


    /**
     * Apply english locale.
     */
    protected void forceEnglishLocale() {
        // Locale.ENGLISH carries no country, so a locale such as en_US does not equal it and is
        // replaced.
        Locale locale = Locale.ENGLISH;
        // When the locale already matches, the update is skipped, avoiding needless resource
        // reloads.
        if( !getBaseContext().getResources().getConfiguration().locale.equals(locale) ) {
            // A fresh Configuration is used, so only the locale field is set in it.
            Configuration config = new Configuration();
            config.locale = locale;
            // Changes the shared base context resources, which affects later resource lookups
            // through that context.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Reset current locale to default.
     */
    protected void resetLocale() {
        // Unlike forceEnglishLocale, this always updates, even when the locale already matches.
        Configuration config = new Configuration();
        // Locale.getDefault is the process default, so this undoes only an override made through
        // these resources.
        config.locale = Locale.getDefault();
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    //endregion


    // ==========
    //region Setup view

    @Override
    public final void setContentView(int layoutResID) {
        // Final so no subclass can skip afterSetContentView; the layout must contain ad_container
        // and ad_view_admob.
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    /**
     * Call after standard activity setContentView(layoutResID)
     * Used for common actions with view which are same in all activities.
     */
    protected void afterSetContentView() {
        // Register ad providers.
        // AdMob.
        mAdProviderAdMob = new AdProviderAdMob();
        // The banner is bound to view ids in the layout just inflated, so every layout shown
        // through this method needs both ids.
        mAdBannerAdMob = new AdBannerAdMob(this, R.id.ad_container,
                R.id.ad_view_admob);
        // The banner must be registered before the provider is handed to the ad manager.
        mAdProviderAdMob.registerBanner(mAdBannerAdMob);

        // AdMob interstitial ad; an empty id means no interstitial.
        final String adInterstitialId = getString(R.string.admob_publisher_id_on_exit_interstitial_ad);
        if( (adInterstitialId != null) && (adInterstitialId.length() > 0) ) {
            mAdBannerInterstitialAdMob = new AdBannerInterstitialAdMob(this, adInterstitialId);
            mAdProviderAdMob.registerBannerInterstitial(mAdBannerInterstitialAdMob);
        }

        // Create ad manager, register are providers and ad banner container view.
        mAdManager = new AdManager(this, R.id.ad_container);
        // Only the AdMob provider is registered; the selector chooses among registered providers.
        mAdManager.registerProvider(mAdProviderAdMob);
        mAdManager.setProviderSelector(AdTools.AD_PROVIDER_SELECTOR);
        // Must run after the provider and selector are set, because the manager picks its provider
        // at this point.
        mAdManager.onCreate();

        // Load exit ad.
        if( loadExitAd() && (mAdBannerInterstitialAdMob != null) )
            mAdBannerInterstitialAdMob.load();
    }

    /**
     * Is need load ad that will be shown on exit from activity.
     * @return Is need load ad that will be shown on exit from activity.
     */
    protected boolean loadExitAd() {return false;}

    /**
     * Is ad banner can be hide in activity. Must be implemented in derivative activities where
     * this is need. Default value means ad banner always is shown and cannot be hidden.
     */
    protected boolean isCanHideAdBannerInActivity() {return false;}

    //endregion


    // =========
    //region Lifecycle callbacks

    @Override
    protected void onStart() {
        // Each lifecycle step logs first, then calls super, then notifies the application.
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onStart()");
        super.onStart();

        // The application is told of each start so it can follow which activities are visible.
        Application.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onStop()");
        super.onStop();

        // Pairs with onActivityStart; the application sees the stop after the framework has
        // stopped the activity.
        Application.getInstance().onActivityStop(this);
    }

    @Override
    protected void onPause() {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onPause()");
        super.onPause();

        // Throws if setContentView was never called, since mAdManager is created only there.
        mAdManager.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onResume()");
        super.onResume();

        // The ad manager resumes before the application is told, so ads are live when the
        // application reacts.
        mAdManager.onResume();

        // Sent on every resume, including the first after onStart.
        Application.getInstance().onActivityResume(this);
    }

    @Override
    protected void onRestart() {
        // Logging only; restart goes on to onStart, which notifies the application.
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onRestart()");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onDestroy()");
        // The ad manager gets no destroy call here; only pause and resume reach it.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onConfigurationChanged(), " +
                "orientation: " + newConfig.orientation +
                ", keyboardHidden: " + newConfig.keyboardHidden);
        // A configuration change can bring back the system locale, so English is applied again
        // before super handles it.
        if (mForceEnglish) {
            forceEnglishLocale();
        }
        // Called after the locale is forced so the framework handles the change with English
        // resources.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Logging only; restoring state is left to the framework.
        Log.d("com.bridelor.simchangealarm2", getClass().getName() + "->onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    //endregion


    // =============
    //region Actions callbacks

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home or up button lands here.
            case android.R.id.home:
                // Go to root activity.
                if( isHomeAcivity() )
                    // Exit.
                    SIMChangeAlarmApplication.getInstance().exit(this);
                else
                    NavUtils.navigateUpFromSameTask(this);
                // Consumed in both branches, so the framework does not treat the button as
                // unhandled.
                return true;

            default:
                // Any other menu item goes to the framework or the subclass.
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion


    // ========
    //region Full screen support.

    /**
     * Returns full screen state.
     * @return Full screen state.
     */
    public boolean isFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Non-zero means the fullscreen bit is set in the window flags.
        return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Sets full screen state.
     * @param isFullScreen New full screen state.
     */
    public void setFullScreen(boolean isFullScreen) {
        // Changes only the FLAG_FULLSCREEN bit and leaves other window flags as they are.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The change takes effect only once the attributes are written back to the window.
        getWindow().setAttributes(attrs);
    }

    //endregion


    // Keyboard callbacks

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The ad manager gets the key first; if it consumes it, the activity never sees it.
        return (mAdManager.onKeyDown(keyCode, event)) ? true : super.onKeyDown(keyCode, event);
    }
}

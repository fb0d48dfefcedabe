/*
 * Robolectric tests of how ads follow the GOLD purchase and the debug screen's ad provider switch.
 * assertScreens walks the main pager's about page, the main window and the starter, debug and GOLD
 * screens, checking that the ad container's visibility and the banner's loading state match one
 * expected value. Exit interstitial checks read the ad manager field from ActivityBase or
 * ActivityFragmentBase and reach its private interstitial through reflection. Singletons and
 * billing are reset by AppTestBase after every test, so each test starts without GOLD.
 */
package com.bridelor.simchangealarm2;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import com.bridelor.ad.AdBannerInterstitialAdMob;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    /**
     * GOLD screen whose resources return an empty string for the exit-interstitial publisher id
     * and the real string for every other id; the lifecycle test expects no exit ad manager on
     * this screen.
     */
    public static class NoExitAdGold extends ActivityGold {
        private Resources res;

        @Override
        public Resources getResources() {
            final Resources r = super.getResources();
            // The wrapper is built once per activity and cached, sharing the real assets, display
            // metrics and configuration.
            if (res == null)
                res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.admob_publisher_id_on_exit_interstitial_ad ? "" : r.getString(id);
                    }
                };
            return res;
        }
    }

    private static void assertAd(View root, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, root.findViewById(R.id.ad_container).getVisibility());
        assertEquals(shown, ((AdView) root.findViewById(R.id.ad_view_admob)).isLoading());
    }

    private static View root(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get().getWindow().getDecorView();
    }

    private void assertScreens(boolean shown) {
        ActivityMain main = startMainPastFirstRun();
        // Page index 3 is shown without animation, and idling the main looper lets the about
        // fragment's view settle before its root view is checked.
        main.mViewPager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertAd(main.mFrAbout.getRootView(), shown);
        assertAd(main.getWindow().getDecorView(), shown);
        assertAd(root(ActivityStarter.class), shown);
        assertAd(root(ActivityDebug.class), shown);
        assertAd(root(ActivityGold.class), shown);
    }

    /**
     * Every screen tested derives from ActivityBase or ActivityFragmentBase; any other activity
     * would fail the cast with ClassCastException.
     */
    private static Object exitAd(Activity a) {
        return a instanceof ActivityBase ? ((ActivityBase) a).mAdBannerInterstitialAdMob
                : ((ActivityFragmentBase) a).mAdBannerInterstitialAdMob;
    }

    private static boolean exitAdLoading(Activity a) throws Exception {
        Field f = AdBannerInterstitialAdMob.class.getDeclaredField("mInterstitialAd");
        f.setAccessible(true);
        // A null ad manager counts as not loading, so screens without an exit ad give false here
        // rather than a NullPointerException.
        return exitAd(a) != null && ((InterstitialAd) f.get(exitAd(a))).isLoading();
    }

    private static void debugClick(int button) {
        Robolectric.buildActivity(ActivityDebug.class).setup().get().findViewById(button).performClick();
    }

    // Without GOLD every ad area and the about page's show a loaded ad; with GOLD none shows.
    @Test
    public void adsShownWithoutGoldHiddenWithGold() throws Exception {
        assertScreens(true);
        buyGold();
        assertScreens(false);
        assertFalse(exitAdLoading(startMainPastFirstRun()));
    }

    // In debug mode the debug screen's provider rules: "" hides the ads, "admob" shows them.
    @Test
    public void debugProviderSwitchesAds() {
        // The debug actions below run with these telephony values instead of the ones setSim
        // installed.
        shadowOf(telephony).setDeviceId("356938035631522");
        shadowOf(telephony).setSubscriberId("216301234579402");
        shadowOf(telephony).setSimSerialNumber("8936301234567894024");
        // Each debugClick and root call builds a new debug screen, so these checks see only state
        // that outlives a single screen instance.
        debugClick(R.id.debug_button_switch_active);
        assertAd(root(ActivityDebug.class), false);
        // Two presses of the provider switch are expected to go from hidden to shown and back to
        // hidden.
        debugClick(R.id.debug_button_switch_ad_provider);
        assertAd(root(ActivityDebug.class), true);
        debugClick(R.id.debug_button_switch_ad_provider);
        assertAd(root(ActivityDebug.class), false);
    }

    // Pause, resume and keys pass the manager on every screen; the set exit ad loads on the main screen only.
    @Test
    public void lifecycleKeysAndExitAd() throws Exception {
        assertNull(exitAd(Robolectric.buildActivity(NoExitAdGold.class).setup().get()));
        for (Class<? extends Activity> c : new Class[] {ActivityStarter.class, ActivityDebug.class,
                ActivityGold.class, ActivityMain.class}) {
            // Building with pause and resume puts each screen through those lifecycle calls; an
            // unhandled letter key is expected to return false from onKeyDown.
            Activity a = Robolectric.buildActivity(c).setup().pause().resume().get();
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
            assertNotNull(c.getSimpleName(), exitAd(a));
            // Only the main screen is expected to have started loading its exit interstitial.
            assertEquals(c == ActivityMain.class, exitAdLoading(a));
        }
    }
}

// Stand-in for the Google Mobile Ads SDK's InterstitialAd (Play services are not served as a jar):
// plain, it serves no ad, so a load stays pending, isLoaded() is always false and show() shows
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String mAdUnitId;
    private boolean mLoading = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdUnitId != null)
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        mAdUnitId = adUnitId;
    }

    /**
     * No ad is ever opened or closed here, so the listener is never called and need not be kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        mLoading = true;
    }

    /**
     * No ad is ever served.
     */
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * As in the SDK, showing before an ad is loaded only logs a warning; here no ad is ever loaded.
     */
    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}

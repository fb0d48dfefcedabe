/*
 * Backs the interstitial base class with an AdMob InterstitialAd bound to one ad unit. The base
 * class reaches onLoad, isLoaded and onShow only while its provider is enabled. onShow ties the
 * caller's callbacks to the ad's open and close events before showing it.
 */
package com.bridelor.ad;

import android.app.Activity;

import com.bridelor.core.ad.AdBannerInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An AdMob interstitial for one ad unit.
 */
public class AdBannerInterstitialAdMob extends AdBannerInterstitial {

	private final InterstitialAd mInterstitialAd;

	public AdBannerInterstitialAdMob(Activity activity, String adUnitId) {
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(adUnitId);
	}

	@Override
	protected void onLoad() {
		// A loaded ad or a pending request is not asked for again.
		if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected boolean isLoaded() {
		return mInterstitialAd.isLoaded();
	}

	@Override
	protected void onShow(final Runnable onShown, final Runnable onClosed) {
		// The listener is replaced on each show, so only the latest pair of callbacks runs; either
		// may be null.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				if (onShown != null)
					onShown.run();
			}

			@Override
			public void onAdClosed() {
				if (onClosed != null)
					onClosed.run();
			}
		});
		mInterstitialAd.show();
	}
}

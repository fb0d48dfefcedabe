package com.bridelor.ad;

import android.app.Activity;
import android.view.View;

import com.bridelor.core.ad.AdBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner: the container view and the AdView inside it, looked up by id in an activity or
 * in a fragment's view. When they are not there (isPresent() false) every action does nothing.
 */
public class AdBannerAdMob extends AdBanner {

	private final View mContainer;
	private final AdView mAdView;

	public AdBannerAdMob(Activity activity, int containerId, int adViewId) {
		this(activity.findViewById(containerId), activity.findViewById(adViewId));
	}

	public AdBannerAdMob(View root, int containerId, int adViewId) {
		this(root.findViewById(containerId), root.findViewById(adViewId));
	}

	private AdBannerAdMob(View container, View adView) {
		mContainer = container;
		mAdView = (adView instanceof AdView) ? (AdView) adView : null;
	}

	/**
	 * Is the root holds the ad container and the AdView.
	 */
	public boolean isPresent() {
		return (mContainer != null) && (mAdView != null);
	}

	@Override
	protected void show() {
		if (mContainer != null)
			mContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hide() {
		if (mContainer != null)
			mContainer.setVisibility(View.GONE);
	}

	@Override
	protected void load() {
		// A pending request is not asked for twice.
		if ((mAdView != null) && !mAdView.isLoading())
			mAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void pause() {
		if (mAdView != null)
			mAdView.pause();
	}

	@Override
	protected void resume() {
		if (mAdView != null)
			mAdView.resume();
	}
}

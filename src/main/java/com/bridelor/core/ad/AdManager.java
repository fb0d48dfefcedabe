package com.bridelor.core.ad;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ads of one activity. The selector names the provider whose banners are shown; every
 * other provider's banners are hidden. When it names no registered provider (null for GOLD, or ""
 * from the debug screen) no ad is shown at all and the activity's ad container is hidden too.
 */
public class AdManager {

	/**
	 * Names the provider to show ("admob"), or null for no ads.
	 */
	public interface AdProviderSelector {
		String get();
	}

	private final Activity mActivity;
	private final int mContainerId;
	private final List<AdProvider> mProviders = new ArrayList<AdProvider>();
	private AdProviderSelector mProviderSelector;
	/**
	 * Banners shown by the last onCreate; pause and resume reach only these.
	 */
	private final List<AdBanner> mShownBanners = new ArrayList<AdBanner>();

	public AdManager(Activity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
	}

	public void registerProvider(AdProvider provider) {
		if (!mProviders.contains(provider))
			mProviders.add(provider);
	}

	public void setProviderSelector(AdProviderSelector providerSelector) {
		mProviderSelector = providerSelector;
	}

	/**
	 * Shows the selected provider's banners and hides the others. It may run again after a
	 * banner was registered (a fragment with its own ad place): banners already shown then keep
	 * their ad and only the new ones load one.
	 */
	public void onCreate() {
		final AdProvider selected = getSelectedProvider();
		final List<AdBanner> shown = new ArrayList<AdBanner>();

		for (AdProvider provider : mProviders) {
			final boolean isSelected = (provider == selected);
			for (AdBanner banner : provider.getBanners()) {
				if (isSelected) {
					banner.show();
					if (!mShownBanners.contains(banner))
						banner.load();
					shown.add(banner);
				} else {
					banner.hide();
				}
			}
			for (AdBannerInterstitial bannerInterstitial : provider.getBannerInterstitials())
				bannerInterstitial.setEnabled(isSelected);
		}

		// No ads: the activity's ad place takes no room either.
		if (selected == null) {
			final View container = mActivity.findViewById(mContainerId);
			if (container != null)
				container.setVisibility(View.GONE);
		}

		mShownBanners.clear();
		mShownBanners.addAll(shown);
	}

	public void onPause() {
		for (AdBanner banner : mShownBanners)
			banner.pause();
	}

	public void onResume() {
		for (AdBanner banner : mShownBanners)
			banner.resume();
	}

	/**
	 * Banners take no keys, so the key is left to the activity.
	 * @return false: the key is not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private AdProvider getSelectedProvider() {
		final String name = (mProviderSelector != null) ? mProviderSelector.get() : null;
		if (name != null) {
			for (AdProvider provider : mProviders) {
				if (name.equals(provider.getName()))
					return provider;
			}
		}
		return null;
	}
}

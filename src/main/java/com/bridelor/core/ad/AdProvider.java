package com.bridelor.core.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad network, known to the AdManager's selector by its name, with the banners an activity has
 * placed for it.
 */
public abstract class AdProvider {

	private final String mName;
	private final List<AdBanner> mBanners = new ArrayList<AdBanner>();
	private final List<AdBannerInterstitial> mBannerInterstitials = new ArrayList<AdBannerInterstitial>();

	protected AdProvider(String name) {
		mName = name;
	}

	String getName() {
		return mName;
	}

	List<AdBanner> getBanners() {
		return mBanners;
	}

	List<AdBannerInterstitial> getBannerInterstitials() {
		return mBannerInterstitials;
	}

	/**
	 * Registering the same banner again changes nothing.
	 */
	public void registerBanner(AdBanner banner) {
		if (!mBanners.contains(banner))
			mBanners.add(banner);
	}

	public void registerBannerInterstitial(AdBannerInterstitial bannerInterstitial) {
		if (!mBannerInterstitials.contains(bannerInterstitial))
			mBannerInterstitials.add(bannerInterstitial);
	}
}

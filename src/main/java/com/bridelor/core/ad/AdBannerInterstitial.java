package com.bridelor.core.ad;

/**
 * A full screen ad. It stays disabled (loads nothing, cannot be shown) until an AdManager has
 * selected its provider, so an activity without ads (GOLD) never requests one.
 */
public abstract class AdBannerInterstitial {

	private boolean mEnabled = false;

	/**
	 * Set by the AdManager: enabled only while the interstitial's provider is the selected one.
	 */
	void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * Requests an ad, so that it is ready when the time comes to show it.
	 */
	public void load() {
		if (mEnabled)
			onLoad();
	}

	/**
	 * True when an ad is loaded and may be shown now.
	 */
	public boolean canShow() {
		return mEnabled && isLoaded();
	}

	/**
	 * Shows the loaded ad; does nothing when canShow() is false.
	 * @param onShown Run when the ad has opened; may be null.
	 * @param onClosed Run when the user has closed the ad; may be null.
	 */
	public void show(Runnable onShown, Runnable onClosed) {
		if (canShow())
			onShow(onShown, onClosed);
	}

	protected abstract void onLoad();

	protected abstract boolean isLoaded();

	protected abstract void onShow(Runnable onShown, Runnable onClosed);
}

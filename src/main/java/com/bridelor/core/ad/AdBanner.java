package com.bridelor.core.ad;

/**
 * One banner place on a screen: a container view with an ad view inside. The AdManager shows and
 * loads it when its provider is the selected one, and hides it otherwise.
 */
public abstract class AdBanner {

	/**
	 * Makes the banner's container visible.
	 */
	protected abstract void show();

	/**
	 * Hides the banner's container, so it takes no room on the screen.
	 */
	protected abstract void hide();

	/**
	 * Requests an ad for the banner.
	 */
	protected abstract void load();

	/**
	 * Called when the activity pauses while the banner is shown.
	 */
	protected abstract void pause();

	/**
	 * Called when the activity resumes while the banner is shown.
	 */
	protected abstract void resume();
}

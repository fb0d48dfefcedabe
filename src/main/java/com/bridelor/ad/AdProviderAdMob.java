package com.bridelor.ad;

import com.bridelor.core.ad.AdProvider;

/**
 * Google AdMob, selected by the name "admob".
 */
public class AdProviderAdMob extends AdProvider {

	public static final String NAME = "admob";

	public AdProviderAdMob() {
		super(NAME);
	}
}

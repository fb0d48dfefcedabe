package com.bridelor.core.loctrk;

import android.location.Location;

/**
 * The coordinates of one location fix, in degrees, as handed to LocationRunnable.
 */
public class LocTrkLocation {

	private final double mLatitude;
	private final double mLongitude;

	private LocTrkLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/**
	 * Copies the coordinates out of the fix, so the Location object itself is not kept.
	 */
	public static LocTrkLocation valueOf(Location location) {
		return new LocTrkLocation(location.getLatitude(), location.getLongitude());
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

}

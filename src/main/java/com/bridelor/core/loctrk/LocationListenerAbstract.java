/*
 * Shared base for location trackers. It holds the timing constants in milliseconds, the callback
 * that receives the located result, and the enable/disable pair that subclasses implement.
 */
package com.bridelor.core.loctrk;

import com.google.android.gms.location.LocationListener;

public abstract class LocationListenerAbstract implements LocationListener {

	public static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int TIME_OUT_IN_SECONDS = 20;
	/**
	 * 20 × 1000 = 20000 ms; HALF_MINUTE below is 30 × 1000 = 30000 ms.
	 */
	public static final int TIME_OUT = MILLISECONDS_PER_SECOND * TIME_OUT_IN_SECONDS;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	public static final int FAST_INTERVAL_CEILING_IN_SECONDS = 1;
	public static final long FAST_INTERVAL_CEILING = MILLISECONDS_PER_SECOND * FAST_INTERVAL_CEILING_IN_SECONDS;
	public static final long HALF_MINUTE_IN_SECONDS = 30;
	public static final long HALF_MINUTE = MILLISECONDS_PER_SECOND * HALF_MINUTE_IN_SECONDS;
	
	public interface LocationRunnable {
		void locationUpdate(LocTrkLocation location);
	} 
	
	/**
	 * Subclasses call this, when it is set, to deliver results; when it is null, nobody is told.
	 */
	protected LocationRunnable	mLocationRunnable; 
	
    public void setLocationRunnable(LocationRunnable locationRunnable) {
		this.mLocationRunnable = locationRunnable;
	}

	public abstract void enableLocationUpdate();
	public abstract void disableLocationUpdate();
	
}

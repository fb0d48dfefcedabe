// Stand-in for Google Play services' LocationRequest (Play services are not served as a jar): the
// update settings LocationClient passes on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 60 * 60 * 1000L; // 1 hour, as Play services' default
    private long mFastestInterval = mInterval;
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Desired time between updates in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Fastest rate in milliseconds at which updates are accepted.
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * LocationManager's minimum time between updates: the interval, or the fastest interval when
     * that is shorter, so no accepted update is held back.
     */
    long getMinTime() {
        return Math.min(mInterval, mFastestInterval);
    }

    /**
     * High accuracy also asks the GPS; any other priority only the network provider.
     */
    boolean isHighAccuracy() {
        return mPriority == PRIORITY_HIGH_ACCURACY;
    }
}

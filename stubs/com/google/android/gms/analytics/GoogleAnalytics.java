// Stand-in for Google Analytics' GoogleAnalytics (Play services are not served as a jar): plain,
// it hands out trackers and sends nothing - there is no network use.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics gInstance = null;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process, as in Google Analytics.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (gInstance == null)
            gInstance = new GoogleAnalytics();
        return gInstance;
    }

    /**
     * Seconds between dispatches; nothing is ever dispatched, so there is no period to keep.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /**
     * The tracking id is not used: no hit leaves the device.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * Screen views are not reported: nothing is sent.
     */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}

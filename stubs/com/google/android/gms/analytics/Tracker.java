// Stand-in for Google Analytics' Tracker (Play services are not served as a jar): plain, it sends
// no hit - there is no network use - so its switches have nothing to turn on.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    // No exceptions are reported.
    public void enableExceptionReporting(boolean enable) {
    }

    // No advertising id is collected.
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    // No screen views are tracked.
    public void enableAutoActivityTracking(boolean enable) {
    }

    /**
     * The hit (parameters as HitBuilders makes them) is dropped: nothing is sent.
     */
    public void send(Map<String, String> params) {
    }
}

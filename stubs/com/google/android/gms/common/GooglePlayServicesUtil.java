// Stand-in for Google Play services' GooglePlayServicesUtil (Play services are not served as a
// jar): the location stand-in works on Android's LocationManager, so "available" means the device
// has one.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * SUCCESS when the device has a LocationManager, SERVICE_MISSING otherwise.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        Object locationManager = context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}

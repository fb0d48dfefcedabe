// Stand-in for Google Play services' location LocationListener (Play services are not served as a
// jar): receives the fixes LocationClient forwards from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

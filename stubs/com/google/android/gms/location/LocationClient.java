// Stand-in for Google Play services' LocationClient (Play services are not served as a jar): a
// small working replacement that hands on to Android's LocationManager - the newest last known
// fix of the enabled providers, and updates from the GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {

    private static final String TAG = "LocationClient";

    /**
     * Providers whose last known fix getLastLocation looks at.
     */
    private static final String[] LAST_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each Play services listener and the LocationManager listener that forwards to it.
     */
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    private boolean mConnected = false;

    /**
     * Connecting to LocationManager cannot fail, so the failure listener is never called.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConnectionCallbacks = connectionCallbacks;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Connected at once; onConnected is posted to the main looper so that, as with Play services,
     * it comes after connect() has returned. A disconnect before then cancels it.
     */
    public void connect() {
        mConnected = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected && mConnectionCallbacks != null)
                    mConnectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * Also stops any updates still requested, as Play services does.
     */
    public void disconnect() {
        mConnected = false;
        for (LocationListener listener : new ArrayList<LocationListener>(mListeners.keySet()))
            removeLocationUpdates(listener);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * The newest last known fix among the enabled GPS, network and passive providers; null when
     * none has one (or location permission is missing).
     */
    public Location getLastLocation() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null)
            return null;

        List<String> enabledProviders = locationManager.getProviders(true);
        Location newest = null;
        for (String provider : LAST_LOCATION_PROVIDERS) {
            if (!enabledProviders.contains(provider))
                continue;
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (SecurityException e) {
                Log.w(TAG, "getLastLocation: " + provider, e);
            }
        }
        return newest;
    }

    /**
     * Asks the network provider (and the GPS for high accuracy) for updates on the main looper,
     * forwarding every fix to the listener. Providers the device lacks, or that location
     * permission does not cover, are skipped; the caller then gets no fix from them.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null)
            return;

        // A listener asking again replaces its earlier request.
        removeLocationUpdates(listener);

        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forwarder);

        List<String> providers = new ArrayList<String>();
        if (request.isHighAccuracy())
            providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);

        List<String> allProviders = locationManager.getAllProviders();
        for (String provider : providers) {
            if (!allProviders.contains(provider))
                continue;
            try {
                locationManager.requestLocationUpdates(provider, request.getMinTime(), 0f, forwarder,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "requestLocationUpdates: " + provider, e);
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = mListeners.remove(listener);
        LocationManager locationManager = getLocationManager();
        if (forwarder != null && locationManager != null)
            locationManager.removeUpdates(forwarder);
    }
}

/*
 * Singleton that obtains one device location through the Play services location client and reports
 * it to the registered LocationRunnable. enableLocationUpdate clears the stored fix and connects.
 * onConnected then either hands over a last known fix younger than HALF_MINUTE, or requests
 * high-accuracy updates and starts a background task that waits up to TIME_OUT for
 * onLocationChanged to store a fix. Both paths report to the runnable and then disconnect. The
 * runnable must be set before enabling, or the result is dropped.
 */
package com.bridelor.core.loctrk;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocTrk2 extends LocationListenerAbstract implements LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private volatile static LocTrk2 sInstance = null;

    /**
     * Written by onLocationChanged and polled from the timeout task's worker thread, hence
     * volatile. Null means no fix has arrived yet.
     */
    private volatile LocTrkLocation mLocation = null;
	private LocationUpdateTimeout mLocationUpdateTimeout = null;

    private final LocationRequest mLocationRequest = LocationRequest.create();

    private final LocationClient mLocationClient;

    /**
     * Updates are requested every UPDATE_INTERVAL (5000 ms) but accepted as often as every
     * FAST_INTERVAL_CEILING (1000 ms).
     */
    private LocTrk2(Context context) {
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING);

        mLocationClient = new LocationClient(context, this, this);
    }

    /**
     * Only the first call's context is used; once the instance exists, later context arguments are
     * ignored.
     */
    public static LocTrk2 getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocTrk2.class) {
                if (sInstance == null)
                    sInstance = new LocTrk2(context);
            }
        }
        return sInstance;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = (location != null ? LocTrkLocation.valueOf(location) : null);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Запрашивать обновления, только если нет свежего последнего местоположения
        if (!useCurrentLocation()) {
            mLocationClient.requestLocationUpdates(mLocationRequest, this);

        	// A cancelled AsyncTask does not run onPostExecute, so only the newest timeout task
        	// reports a location.
        	if (mLocationUpdateTimeout != null && !mLocationUpdateTimeout.isCancelled())
    			mLocationUpdateTimeout.cancel(true);
            mLocationUpdateTimeout = new LocationUpdateTimeout();
            mLocationUpdateTimeout.execute();
        }
    }

    @Override
    public void onDisconnected() {
        // Будет вызван по методу disableLocationUpdate()
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Будет вызван по методу enableLocationUpdate()
    }

    @Override
	public void enableLocationUpdate() {
        mLocation = null; // Каждый раз должно быть новое местоположение
        mLocationClient.connect();
	}

    @Override
	public void disableLocationUpdate() {
        if (mLocationClient.isConnected())
            mLocationClient.removeLocationUpdates(this);
        mLocationClient.disconnect();
	}

    private boolean useCurrentLocation() {
        boolean used = false;

        Location location = mLocationClient.getLastLocation();
        // Проверка, что обновление было менее полуминуты назад
        if (location != null && (System.currentTimeMillis() - location.getTime()) < HALF_MINUTE) {
            used = true;

            // Disconnecting here means no updates are requested on this path.
            disableLocationUpdate();
            if (mLocationRunnable != null)
                mLocationRunnable.locationUpdate(LocTrkLocation.valueOf(location));
        }

        return used;
    }

    private LocTrkLocation finishLocationUpdateByTimeout() {
        long startMillis = System.currentTimeMillis();
        // Polls every 100 ms. A fix arriving after 3 s ends the wait then; otherwise it gives up
        // at 20000 ms and returns null.
        while (mLocation == null && (System.currentTimeMillis() - startMillis) < TIME_OUT) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
        return mLocation;
    }

    private class LocationUpdateTimeout extends AsyncTask<Void, Void, LocTrkLocation> {

		@Override
        protected LocTrkLocation doInBackground(Void... params) {
			return finishLocationUpdateByTimeout();
		}

		@Override
        protected void onPostExecute(LocTrkLocation location) {
			if (mLocationRunnable != null)
				mLocationRunnable.locationUpdate(location);
			disableLocationUpdate();
		}

	}

    public static boolean isLocationServicesAvailable(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

}

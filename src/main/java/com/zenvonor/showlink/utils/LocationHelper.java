/*
 * Runs one location request per instance: initRequest arms a timeout and registers for updates on
 * each enabled provider, and the first update or the timeout calls answer, which unregisters and
 * hands one Location to the listener, after which the instance stays finished.
 */
package com.zenvonor.showlink.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvonor.showlink.ui.BaseActivity;

/**
 * Gets one location for the caller from the framework LocationManager. It answers exactly once:
 * with the first fix, or after WAIT_MILLIS with the last known location, or with 0,0 when there is
 * none (no permission, no provider).
 */
public class LocationHelper implements LocationListener {
    private static final long WAIT_MILLIS = 5000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final BaseActivity mActivity;
    private final LocationRequestListener mListener;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = () -> answer(null);
    /**
     * Set by disconnect and never cleared; updates and the timeout both run on the main looper, so
     * this plain flag needs no locking.
     */
    private boolean mAnswered;

    public LocationHelper(BaseActivity activity, LocationRequestListener listener) {
        mActivity = activity;
        mListener = listener;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without the permission it asks for it; the activity calls this again once it is granted.
     * The timeout answers in any case.
     */
    public void initRequest() {
        if (mAnswered) {
            return;
        }
        // Removing first means a repeated call, such as after the permission is granted, restarts
        // the wait rather than leaving two timeouts.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, WAIT_MILLIS);
        // Without permission the timeout stays armed, so the listener still gets an answer, the
        // 0,0 location, if the grant never comes.
        if (!mActivity.checkPermission(Permission.LOCATION)) {
            mActivity.requestPermission(Permission.LOCATION);
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Zero time and distance ask for updates as soon as the provider has them;
                    // both providers may register, and the first fix from either wins.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogHelper.stackTrace(getClass(), e);
        }
    }

    public void disconnect() {
        // Called directly, it cancels the request without any answer.
        mAnswered = true;
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(this);
    }

    private void answer(Location location) {
        if (mAnswered) {
            return;
        }
        disconnect();
        if (location == null) {
            location = getLastKnownLocation();
        }
        // A Location built from only a provider name has latitude and longitude 0.
        mListener.onLocationChanged(location != null ? location : new Location(LocationManager.GPS_PROVIDER));
    }

    private Location getLastKnownLocation() {
        if (!mActivity.checkPermission(Permission.LOCATION)) {
            return null;
        }
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the newest fix across providers: a GPS fix timed 1000 and a network fix
                // timed 2000 yield the network one.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogHelper.stackTrace(getClass(), e);
        }
        return last;
    }

    @Override
    public void onLocationChanged(Location location) {
        answer(location);
    }

    // Abstract in the LocationListener of older Android versions.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

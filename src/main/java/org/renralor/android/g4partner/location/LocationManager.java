package org.renralor.android.g4partner.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Location updates from the platform location service between start() and stop(). Each fix is
 * saved as the app's current location (PrefsSaveUtil), which every distance is measured from,
 * and then handed to the listener.
 */
public class LocationManager implements android.location.LocationListener {

    private Context context;
    private LocationListener listener;
    private android.location.LocationManager platformManager;
    private String provider;
    private long interval;

    /**
     * @param priority LocationRequest.PRIORITY_HIGH_ACCURACY uses GPS, anything else (0 = default)
     *                 the network provider
     * @param interval milliseconds between fixes, 0 as often as they come
     * @param background true when a service runs it; the updates are the same either way
     */
    public LocationManager(Context context, LocationListener listener, int priority, int interval, boolean background) {
        this.context = context;
        this.listener = listener;
        this.interval = interval;
        platformManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        provider = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? android.location.LocationManager.GPS_PROVIDER
                : android.location.LocationManager.NETWORK_PROVIDER;
    }

    /**
     * Without location permission or the provider nothing arrives; the app keeps its last location.
     */
    public void start() {
        try {
            platformManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.e("location updates unavailable: " + e.getMessage());
        }
    }

    public void stop() {
        platformManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        new PrefsSaveUtil(context).saveCurrentLocation(location);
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
}

package org.renralor.android.g4partner.parking.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import org.renralor.android.g4partner.util.Logger;

/**
 * The newest location any enabled provider of the device knows, delivered at once on the caller's
 * (main) thread, so it comes before the result of any background task the caller started earlier.
 */
public class LastKnownLocationProvider {

    public interface OnLocationArrivedListener {
        void onArrived(@Nullable Location location);
    }

    /**
     * Null arrives when no provider has a location or location permission is missing.
     */
    public static void getLatestLocation(Activity activity, final OnLocationArrivedListener listener) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            Logger.e("no location permission: " + e.getMessage());
        }
        listener.onArrived(latest);
    }
}

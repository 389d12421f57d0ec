package org.renralor.android.g4partner.misc;

import java.io.IOException;

import org.renralor.android.g4partner.geocoder.GeocodeResponse;

/**
 * Coordinates to address through the same geocoding service as {@link Geocoder}. Blocking: call it
 * off the UI thread.
 */
public class ReverseGeocoder {

    public GeocodeResponse getAddress(double lat, double lon) throws IOException {
        return Geocoder.query("latlng=" + lat + "," + lon);
    }
}

package org.renralor.android.g4partner.geocoder;

/**
 * A point of a geocoding result.
 */
public class GeoLocation {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

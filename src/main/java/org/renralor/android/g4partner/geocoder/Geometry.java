package org.renralor.android.g4partner.geocoder;

/**
 * Geometry of a geocoding result: its point.
 */
public class Geometry {
    private GeoLocation location;

    public GeoLocation getLocation() {
        return location;
    }
}

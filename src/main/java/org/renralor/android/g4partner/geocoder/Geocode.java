/*
 * One result of a geocoding reply: its address parts, its full address text and its point. The
 * snake_case field names match the JSON keys.
 */
package org.renralor.android.g4partner.geocoder;

import java.util.List;

/**
 * One geocoding result.
 */
public class Geocode {
    private List<AddressComponent> address_components;
    private String formatted_address;
    private Geometry geometry;

    public List<AddressComponent> getAddress_components() {
        return address_components;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}

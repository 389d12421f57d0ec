package org.renralor.android.g4partner.geocoder;

import java.util.List;

/**
 * Geocoding reply: status ("OK", "ZERO_RESULTS", ...) and the results, best first.
 */
public class GeocodeResponse {
    private String status;
    private List<Geocode> results;

    public String getStatus() {
        return status;
    }

    public List<Geocode> getResults() {
        return results;
    }
}

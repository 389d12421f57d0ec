package org.renralor.android.g4partner.parking.util.poly;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Polygon tests for the parking zones, done by android-maps-utils.
 */
public class PolyUtil {

    /**
     * Whether point lies inside polygon; with geodesic the edges are great-circle segments,
     * otherwise rhumb lines.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        return com.google.maps.android.PolyUtil.containsLocation(point, polygon, geodesic);
    }
}

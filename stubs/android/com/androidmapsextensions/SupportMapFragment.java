/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.SupportMapFragment): the stand-in
 * Google map fragment, whose map is this package's GoogleMap.
 */
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                callback.onMapReady((GoogleMap) googleMap);
            }
        });
    }

    @Override
    protected GoogleMap createMap() {
        return new GoogleMap();
    }
}

/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.GoogleMap), whose served build needs
 * the Play services map: here it is the stand-in Google map itself, so its markers, camera, listeners
 * and trigger methods (performMarkerClick etc.) are those of com.google.android.gms.maps.GoogleMap.
 * Its listener types take this package's Marker; each also serves as the Google type it extends.
 * The clustering settings are kept, but markers are never grouped: the code asks for clusters of
 * 3000 markers or more in one grid cell only.
 */
package com.androidmapsextensions;

import android.view.View;

public class GoogleMap extends com.google.android.gms.maps.GoogleMap {

    public interface OnMarkerClickListener extends com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);

        @Override
        default boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
            return onMarkerClick((Marker) marker);
        }
    }

    public interface OnInfoWindowClickListener
            extends com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        @Override
        default void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
            onInfoWindowClick((Marker) marker);
        }
    }

    public interface OnMapClickListener extends com.google.android.gms.maps.GoogleMap.OnMapClickListener {
    }

    public interface OnMarkerDragListener extends com.google.android.gms.maps.GoogleMap.OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        @Override
        default void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
            onMarkerDragStart((Marker) marker);
        }

        @Override
        default void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
            onMarkerDrag((Marker) marker);
        }

        @Override
        default void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
            onMarkerDragEnd((Marker) marker);
        }
    }

    public interface InfoWindowAdapter extends com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);

        @Override
        default View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            return getInfoWindow((Marker) marker);
        }

        @Override
        default View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            return getInfoContents((Marker) marker);
        }
    }

    private ClusteringSettings clusteringSettings;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return (Marker) super.addMarker(options);
    }

    @Override
    protected Marker createMarker(com.google.android.gms.maps.model.MarkerOptions options) {
        return new Marker(this, options);
    }

    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings;
    }
}

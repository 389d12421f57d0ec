/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.Marker): a marker of the stand-in
 * map that also carries the code's data object and cluster group. No marker is ever a cluster (see
 * GoogleMap), so isCluster is false and getMarkers null, as for any plain marker of the real library.
 */
package com.androidmapsextensions;

import java.util.List;

public class Marker extends com.google.android.gms.maps.model.Marker {

    private Object data;
    private int clusterGroup = ClusterGroup.DEFAULT;

    Marker(com.google.android.gms.maps.GoogleMap map, com.google.android.gms.maps.model.MarkerOptions options) {
        super(map, options);
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public boolean isCluster() {
        return false;
    }

    public List<Marker> getMarkers() {
        return null;
    }

    public void setClusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
    }
}

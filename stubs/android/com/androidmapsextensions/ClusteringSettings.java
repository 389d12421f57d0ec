/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.ClusteringSettings): the settings
 * the code gives the map (see GoogleMap for why nothing is grouped).
 */
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean addMarkersDynamically;
    private int minMarkersCount = 4;

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        this.minMarkersCount = minMarkersCount;
        return this;
    }
}

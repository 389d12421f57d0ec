/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline): a line kept on
 * the stand-in map until removed (KmlLayer of android-maps-utils draws with it).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Object> shapes;
    private final List<LatLng> points;
    private boolean visible = true;
    private float zIndex;

    /**
     * Made by GoogleMap.addPolyline, which passes the map's list of shapes to join.
     */
    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        points = new ArrayList<>(options.points);
        shapes.add(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        shapes.remove(this);
    }
}

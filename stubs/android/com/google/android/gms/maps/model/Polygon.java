/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polygon): an outline kept
 * on the stand-in map until removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Object> shapes;
    private final List<LatLng> points;
    private boolean visible = true;
    private float zIndex;

    /**
     * Made by GoogleMap.addPolygon, which passes the map's list of shapes to join.
     */
    public Polygon(List<Object> shapes, PolygonOptions options) {
        this.shapes = shapes;
        points = new ArrayList<>(options.points);
        shapes.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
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

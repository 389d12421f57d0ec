/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.GroundOverlay): an image
 * laid on the stand-in map until removed (KmlLayer of android-maps-utils adds them).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<Object> shapes;
    private final GroundOverlayOptions options;
    private boolean visible;

    /**
     * Made by GoogleMap.addGroundOverlay, which passes the map's list of shapes to join.
     */
    public GroundOverlay(List<Object> shapes, GroundOverlayOptions options) {
        this.shapes = shapes;
        this.options = options;
        visible = options.visible;
        shapes.add(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        shapes.remove(this);
    }
}

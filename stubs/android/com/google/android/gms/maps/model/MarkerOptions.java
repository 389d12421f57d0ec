/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions), with the
 * real defaults for anchor (bottom centre) and rotation.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    /**
     * Marker reads these package fields; the real class exposes them through getPosition, getTitle
     * and isDraggable.
     */
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean draggable;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public float getRotation() {
        return rotation;
    }
}

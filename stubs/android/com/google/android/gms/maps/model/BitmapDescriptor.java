/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor): a
 * marker or overlay image, kept as a drawable resource id, a bitmap or a default-marker hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}

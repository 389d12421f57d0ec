/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.MarkerOptions): the Google marker
 * options, chaining with this type.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the real library's class, which wraps Google's options and also sets data and cluster
 * group.
 */
public class MarkerOptions extends com.google.android.gms.maps.model.MarkerOptions {

    @Override
    public MarkerOptions position(LatLng position) {
        super.position(position);
        return this;
    }

    @Override
    public MarkerOptions title(String title) {
        super.title(title);
        return this;
    }

    @Override
    public MarkerOptions icon(BitmapDescriptor icon) {
        super.icon(icon);
        return this;
    }

    @Override
    public MarkerOptions draggable(boolean draggable) {
        super.draggable(draggable);
        return this;
    }
}

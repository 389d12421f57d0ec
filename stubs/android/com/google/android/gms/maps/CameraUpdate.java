/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate): a camera move,
 * either to a whole position or to a target and zoom that keeps the current tilt and bearing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;
    private final boolean keepTiltAndBearing;

    CameraUpdate(CameraPosition position, boolean keepTiltAndBearing) {
        this.position = position;
        this.keepTiltAndBearing = keepTiltAndBearing;
    }

    CameraPosition apply(CameraPosition current) {
        return keepTiltAndBearing
                ? new CameraPosition(position.target, position.zoom, current.tilt, current.bearing)
                : position;
    }
}

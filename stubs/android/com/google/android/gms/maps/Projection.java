/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection): places points on
 * the map's pane in Web Mercator around the camera target (256 dp per world at zoom 0), turned by the
 * camera bearing; tilt is left out. Like the real one, it is a snapshot of the camera.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double dx = (x(location) - x(camera.target)) * scale;
        double dy = (y(location) - y(camera.target)) * scale;
        double bearing = Math.toRadians(camera.bearing);
        return new Point(
                (int) Math.round(view.getWidth() / 2.0 + dx * Math.cos(bearing) + dy * Math.sin(bearing)),
                (int) Math.round(view.getHeight() / 2.0 - dx * Math.sin(bearing) + dy * Math.cos(bearing)));
    }

    private static double x(LatLng point) {
        return point.longitude / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}

/*
 * Stand-in for Google Play services (no registry serves it): screen points of a flat map of 256 pixels
 * a world width at zoom 0, centred on the camera's target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng center;
    private final double pixelsPerDegree;

    Projection(LatLng center, float zoom) {
        this.center = center;
        this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round((latLng.longitude - center.longitude) * pixelsPerDegree),
                (int) Math.round((center.latitude - latLng.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.latitude - point.y / pixelsPerDegree, center.longitude + point.x / pixelsPerDegree);
    }
}

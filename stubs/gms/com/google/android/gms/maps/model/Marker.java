/*
 * Stand-in for Google Play services (no registry serves it): a marker on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {

    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /** Nothing is drawn, so visibility and info windows change nothing. */
    public void setVisible(boolean visible) {
    }

    public void hideInfoWindow() {
    }

    /** The icon's image, for a host that shows or reads the map. */
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }
}

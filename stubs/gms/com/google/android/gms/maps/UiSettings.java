/*
 * Stand-in for Google Play services (no registry serves it): the map's controls, which it doesn't draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}

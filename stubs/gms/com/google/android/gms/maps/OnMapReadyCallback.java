/*
 * Stand-in for Google Play services (no registry serves it): the map's ready callback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

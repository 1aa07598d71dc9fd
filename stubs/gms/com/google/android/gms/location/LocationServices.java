/*
 * Stand-in for Google Play services (no registry serves it): the fused location provider, answered from
 * Android's LocationManager, the device's own.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {

        /** The newest last known location of the enabled providers, or null when there is none. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        /** Updates are not delivered: getLastLocation always reads the device's newest fix. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        }
    }
}

package de.galletro.geoshots;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's location from Android's LocationManager. A location can be had when the GPS or the
 * network provider is on; the coordinates are those of the last known location, GPS first, and 0
 * when there is none.
 */
public class GeoLocation {

	private final Context context;
	private boolean canGetLocation = false;
	private Location location;

	public GeoLocation(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				if (location == null) {
					location = locationManager.getLastKnownLocation(provider);
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Asks the user to turn location on; the settings button opens the location settings screen.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.geolocation_dialog_title)
				.setMessage(R.string.geolocation_dialog_text)
				.setPositiveButton(R.string.geolocation_dialog_text_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.geolocation_dialog_text_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

}

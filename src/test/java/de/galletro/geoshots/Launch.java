package de.galletro.geoshots;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=Launch`. It starts the stubs'
 * servers, gives the device a location (Berlin), opens the map screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost.startServers();
		AppHost.setLocation(52.519146, 13.406067);
		MainActivity activity = AppHost.startMain();
		GoogleMap map = AppHost.map(activity);

		System.out.println("Screen: " + activity.getTitle());
		System.out.println("Camera: " + map.getCameraPosition().target + ", zoom " + map.getCameraPosition().zoom);
		for (Marker marker : map.getMarkers()) {
			System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}

package de.galletro.geoshots;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.StubServers;

/** The host's part under Robolectric: the stubs' servers, the device's location, the main looper, the map. */
final class AppHost {

	static void startServers() throws Exception {
		StubServers.start();
	}

	/** Turns location on with the given last known GPS fix, or off (both providers) when null. */
	static void setLocation(Double latitude, Double longitude) {
		ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, latitude != null);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, latitude != null);
		if (latitude != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
	}

	static MainActivity startMain() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		return activity;
	}

	static GoogleMap map(FragmentActivity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					public void onMapReady(GoogleMap googleMap) {
						map[0] = googleMap;
					}
				});
		idle();
		return map[0];
	}

	/** Opens the map in Berlin, taps the crosshair and waits for the markers of the photos found. */
	static MainActivity searchInBerlin(final int photos) throws InterruptedException {
		setLocation(52.519146, 13.406067);
		MainActivity activity = startMain();
		final GoogleMap map = map(activity);
		map.tapMarker(crosshair(map));
		waitUntil(() -> map.getMarkers().size() == photos + 1);
		return activity;
	}

	static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	static Marker crosshair(GoogleMap map) {
		return marker(map, "crosshair");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and the clock while background work (AsyncTasks, Picasso, filters) goes on. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}

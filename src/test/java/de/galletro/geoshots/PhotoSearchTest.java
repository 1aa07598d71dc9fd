/*
 * Robolectric tests of MainActivity's photo search, each starting from a fresh
 * AppHost.startServers() call. Most tests place or tap the crosshair marker on the stub GoogleMap.
 * They then check the markers left on the map, the latest toast, or the intent the activity
 * started. The failure cases (no photos, no network, unreachable server) must all leave the
 * crosshair as the only marker. The last test drives the MarkerLatLngChecker singleton directly.
 */
package de.galletro.geoshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PhotoSearchTest {

	/**
	 * This runs before every test, so a test that stops a server can't break the ones after it.
	 */
	@Before
	public void startServers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * This asserts that exactly one marker is left and that it is the crosshair, within 1e-6
	 * degrees of the given point.
	 */
	private static void assertCrosshairAlone(GoogleMap map, double latitude, double longitude) {
		assertEquals(1, map.getMarkers().size());
		assertEquals(latitude, AppHost.crosshair(map).getPosition().latitude, 1e-6);
		assertEquals(longitude, AppHost.crosshair(map).getPosition().longitude, 1e-6);
	}

	@Test
	public void crosshairTapShowsEachPhotoFoundAsAThumbnailMarker() throws Exception {
		GoogleMap map = AppHost.map(AppHost.searchInBerlin(5));
		Set<String> titles = new HashSet<String>();
		Set<String> positions = new HashSet<String>();
		// Every marker, the crosshair included, must carry a bitmap icon. The crosshair's position
		// is kept out of the set, so the set counts photo markers only.
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
			if (!"crosshair".equals(marker.getTitle())) {
				positions.add(marker.getPosition().toString());
			}
			assertNotNull(marker.getIconBitmap());
		}
		assertEquals(new HashSet<String>(List.of("crosshair", "0", "1", "2", "3", "4")), titles);
		// Photos 0 and 1 were taken on the same spot; the second one is moved aside.
		assertEquals(5, positions.size());
	}

	@Test
	public void searchWithoutPhotosSaysSo() throws Exception {
		AppHost.setLocation(52.519146, 13.406067);
		MainActivity activity = AppHost.startMain();
		final GoogleMap map = AppHost.map(activity);
		// The map tap moves the crosshair to (0.5, 0.5), as the final assertion shows, so the
		// search runs around that point rather than the set location.
		map.tapMap(new LatLng(0.5, 0.5));
		map.tapMarker(AppHost.crosshair(map));
		final String none = activity.getString(R.string.mainactivity_toast_nophotosfound);
		// The no-photos toast only shows once the search answer is back, so the test waits for it
		// instead of checking right after the tap.
		AppHost.waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertCrosshairAlone(map, 0.5, 0.5);
	}

	@Test
	public void offlineSearchSaysSoAndKeepsTheCrosshair() {
		AppHost.setLocation(52.519146, 13.406067);
		MainActivity activity = AppHost.startMain();
		GoogleMap map = AppHost.map(activity);
		// A null active network in Robolectric's ConnectivityManager shadow makes the device look
		// offline. The toast is then read straight after the tap, with no wait.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		map.tapMarker(AppHost.crosshair(map));
		assertEquals(activity.getString(R.string.mainactivity_toast_nonetworkconnection), ShadowToast.getTextOfLatestToast());
		assertCrosshairAlone(map, 52.519146, 13.406067);
	}

	@Test
	public void unreachableServerShowsItsErrorAndKeepsTheCrosshair() throws Exception {
		AppHost.setLocation(52.519146, 13.406067);
		GoogleMap map = AppHost.map(AppHost.startMain());
		StubServers.stopPhotoServer();
		try {
			map.tapMarker(AppHost.crosshair(map));
			// The test waits for a second toast and expects the latest one to contain "refused".
			// The first toast's text is not checked.
			AppHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		} finally {
			// This restarts the servers even when the wait throws.
			StubServers.start();
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
		assertCrosshairAlone(map, 52.519146, 13.406067);
	}

	@Test
	public void tapOnAPhotoMarkerOpensThePagerAtThatPhoto() throws Exception {
		MainActivity activity = AppHost.searchInBerlin(5);
		GoogleMap map = AppHost.map(activity);
		// Photo markers are titled by their index as a string. Tapping "3" must pass "3" as the
		// index extra and all 5 photos in "pal".
		map.tapMarker(AppHost.marker(map, "3"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("index"));
		assertEquals(5, ((List<?>) intent.getSerializableExtra("pal")).size());
	}

	@Test
	public void gridMenuOpensThePhotosFound() throws Exception {
		MainActivity activity = AppHost.searchInBerlin(5);
		shadowOf(activity).clickMenuItem(R.id.action_grid);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, ((List<?>) intent.getSerializableExtra("pal")).size());
	}

	@Test
	public void longPressRemovesThePhotosAndKeepsTheCrosshair() throws Exception {
		MainActivity activity = AppHost.searchInBerlin(5);
		GoogleMap map = AppHost.map(activity);
		// The long press is far from Berlin, yet the crosshair stays where it was. Afterwards the
		// grid menu only toasts and starts nothing, because no photos remain.
		map.longPressMap(new LatLng(10, 10));
		assertCrosshairAlone(map, 52.519146, 13.406067);
		shadowOf(activity).clickMenuItem(R.id.action_grid);
		assertEquals(activity.getString(R.string.mainactivity_toast_nophotosinmap), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkerMovesOnlyMarkersOnARecordedSpotAndRecordsThem() {
		// The checker is a shared singleton, so clear() drops the spots left by earlier searches
		// in the same run.
		MarkerLatLngChecker checker = MarkerLatLngChecker.getInstance();
		checker.clear();
		LatLng spot = new LatLng(52.52049, 13.40607);
		assertSame(spot, checker.getMarkerLocation(spot));
		checker.addLatLong(spot);
		// (52.5196, 13.4061) lies 0.00089° of latitude from the recorded spot, so it is moved, but
		// by less than 0.005°. (52.53, 13.41), about 0.0095° away, comes back as the same object.
		// Only the moved point is recorded, giving [spot, moved] and a count of 2.
		LatLng moved = checker.getMarkerLocation(new LatLng(52.5196, 13.4061));
		assertNotEquals(52.5196, moved.latitude, 1e-9);
		assertEquals(52.5196, moved.latitude, 0.005);
		assertEquals(13.4061, moved.longitude, 0.005);
		LatLng elsewhere = new LatLng(52.53, 13.41);
		assertSame(elsewhere, checker.getMarkerLocation(elsewhere));
		assertEquals(new ArrayList<LatLng>(List.of(spot, moved)), checker.markerLocations);
		assertEquals(2, checker.count);
	}
}

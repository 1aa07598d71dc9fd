/*
 * Checks MainActivity's map screen under Robolectric through AppHost. Most tests call start(),
 * which gives the device a GPS fix in Berlin, starts the activity and fetches its map. The
 * screen's dialogs are read through ShadowAlertDialog's latest dialog and its toasts through
 * ShadowToast. Preferences written in a test persist across the start() calls in that test, which
 * the rate-prompt test relies on.
 */
package de.galletro.geoshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	private MainActivity activity;
	private GoogleMap map;

	private void start() {
		AppHost.setLocation(52.519146, 13.406067);
		activity = AppHost.startMain();
		map = AppHost.map(activity);
	}

	/**
	 * Compares to six decimal places, so small rounding in the map's doubles passes.
	 */
	private static void assertAt(double latitude, double longitude, LatLng position) {
		assertEquals(latitude, position.latitude, 1e-6);
		assertEquals(longitude, position.longitude, 1e-6);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startCentresTheMapAndCrosshairOnTheDevice() {
		start();
		assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getLogo());
		assertAt(52.519146, 13.406067, map.getCameraPosition().target);
		assertAt(52.519146, 13.406067, AppHost.crosshair(map).getPosition());
		assertEquals(activity.getString(R.string.mainactivity_toast_tapmarkertosearch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithLocationOffAsksToTurnItOnAndUsesTheFallbackPoint() {
		// Both providers off with no fix, so the screen has no device position.
		AppHost.setLocation(null, null);
		activity = AppHost.startMain();
		map = AppHost.map(activity);
		// The crosshair falls back to this fixed point when there is no location.
		assertAt(39.1095215, -76.7729135, AppHost.crosshair(map).getPosition());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void startOfflineSaysThereIsNoNetwork() {
		// No active network makes the device look offline to the screen.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(activity.getString(R.string.mainactivity_toast_nonetworkconnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratePromptComesAfterSevenLaunchesAndThreeDays() {
		long now = System.currentTimeMillis();
		// The count becomes 10 on start, but two days is short of three, so no prompt.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("launch_count", 9).putLong("date_firstlaunch", now - 2 * 86400000L).apply();
		start();
		assertNull(dialog());
		// The count becomes 6 here and 7 on the next start, now four days after the first launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("launch_count", 5).putLong("date_firstlaunch", now - 4 * 86400000L).apply();
		start();
		assertNull(dialog());
		start();
		assertEquals(activity.getString(R.string.apprater_dialog_title), shadowOf(dialog()).getTitle());
		// Never sets the flag, so the next start returns before counting.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		// Clears the latest dialog, so the null check below sees only a new prompt.
		ShadowAlertDialog.reset();
		start();
		assertNull(dialog());
	}

	@Test
	public void tapOnTheMapMovesTheCrosshair() {
		start();
		map.tapMap(new LatLng(48.85, 2.33));
		assertAt(48.85, 2.33, AppHost.crosshair(map).getPosition());
		assertAt(48.85, 2.33, map.getCameraPosition().target);
	}

	@Test
	public void eachCityMovesTheMapAndCrosshairToItsOwnPlace() {
		start();
		Set<String> places = new HashSet<String>();
		// Picks each of the 25 cities in the location menu; each must move the camera with the
		// crosshair to a place of its own.
		for (int city = 0; city < 25; city++) {
			shadowOf(activity).clickMenuItem(R.id.action_location_map);
			shadowOf(dialog()).clickOnItem(city);
			LatLng crosshair = AppHost.crosshair(map).getPosition();
			assertAt(crosshair.latitude, crosshair.longitude, map.getCameraPosition().target);
			places.add(crosshair.toString());
			if (city == 2) {
				assertEquals("Berlin", shadowOf(dialog()).getItems()[city]);
				assertAt(52.519146, 13.406067, crosshair);
			}
		}
		assertEquals(25, places.size());
		// Only the crosshair is on the map, so choosing a city adds no markers.
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void helpShowsTheHelpTextWithTheCrosshair() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_help);
		String page = shadowOf((WebView) shadowOf(dialog()).getView()).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(activity.getString(R.string.mainactivity_dialog_text_helptext)));
		assertTrue(page.contains("crosshair.png"));
		// open throws when the asset is missing, so this proves that the image the page names
		// ships with the app.
		activity.getAssets().open("crosshair.png").close();
	}

	@Test
	public void homeShowsTheTermsOfUse() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("file:///android_asset/tos.html", shadowOf((WebView) shadowOf(dialog()).getView()).getLastLoadedUrl());
		activity.getAssets().open("tos.html").close();
	}

	@Test
	public void backAsksBeforeLeaving() {
		start();
		activity.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button keeps the activity running.
		assertTrue(!activity.isFinishing());
		activity.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void myLocationButtonMovesTheMapToTheDevice() {
		start();
		AppHost.setLocation(48.857838, 2.329446);
		map.pressMyLocationButton();
		assertAt(48.857838, 2.329446, AppHost.crosshair(map).getPosition());
		assertAt(48.857838, 2.329446, map.getCameraPosition().target);
		assertEquals(1, map.getMarkers().size());
		AppHost.setLocation(null, null);
		map.pressMyLocationButton();
		// Calling onMapReady again sets the map up with no fix, so the camera goes to the fallback
		// point.
		activity.onMapReady(map);
		assertAt(39.1095215, -76.7729135, map.getCameraPosition().target);
	}
}

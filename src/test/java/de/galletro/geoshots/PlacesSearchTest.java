/*
 * Robolectric tests of PlacesSearchActivity. Text is typed into its autocomplete field, and the
 * test waits for the suggestions served by the stub servers. The first suggestion is picked, then
 * the search button is pressed once enabled, and the result intent's latitude and longitude extras
 * are read. The second test opens the activity from MainActivity's menu request. It then feeds the
 * result back to check that the crosshair and camera move to the picked place.
 */
package de.galletro.geoshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlacesSearchTest {

	private PlacesSearchActivity places;
	private AutoCompleteTextView field;
	private Button button;

	@Before
	public void startServers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * setup() takes the activity through create, start and resume with the given intent. The
	 * helpers below use the field and button stored here.
	 */
	private void open(Intent intent) {
		places = Robolectric.buildActivity(PlacesSearchActivity.class, intent).setup().get();
		field = (AutoCompleteTextView) places.findViewById(R.id.searchField);
		button = (Button) places.findViewById(R.id.buttonSearch);
	}

	/**
	 * Suggestions arrive asynchronously, so this waits for the exact count. A count of 0 is how a
	 * test checks that no suggestions show.
	 */
	private void type(String text, final int suggestions) throws InterruptedException {
		field.setText(text);
		AppHost.waitUntil(() -> field.getAdapter().getCount() == suggestions);
	}

	/** Picks the first suggestion and presses the button once the place has resolved. */
	private Intent pickFirst() throws InterruptedException {
		// The item listener is called directly with null views and position 0, so the pick is
		// taken by position alone.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AppHost.waitUntil(() -> button.isEnabled());
		button.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
		return shadowOf(places).getResultIntent();
	}

	@Test
	public void fourLettersSuggestPlacesAndThePickedOneIsReturned() throws Exception {
		open(new Intent());
		type("Berl", 1);
		assertEquals("Berlin, Germany", field.getAdapter().getItem(0));
		// Three letters give no suggestions and leave the button disabled, while four letters
		// ("Berl", "Bern") give one.
		type("Ber", 0);
		assertFalse(button.isEnabled());
		type("Bern", 1);
		Intent result = pickFirst();
		assertEquals(46.947974, result.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(7.447447, result.getDoubleExtra("longitude", 0), 1e-6);
	}

	@Test
	public void placeFoundFromTheMapMovesTheMapAndCrosshairThere() throws Exception {
		AppHost.setLocation(52.519146, 13.406067);
		MainActivity main = AppHost.startMain();
		shadowOf(main).clickMenuItem(R.id.action_searchplaces);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		open(request.intent);
		type("new york", 1);
		// receiveResult hands the picked place to MainActivity with its original request, as if
		// PlacesSearchActivity had returned.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, pickFirst());
		GoogleMap map = AppHost.map(main);
		LatLng crosshair = AppHost.crosshair(map).getPosition();
		assertEquals(40.753455, crosshair.latitude, 1e-6);
		assertEquals(-73.985802, crosshair.longitude, 1e-6);
		assertEquals(crosshair, map.getCameraPosition().target);
	}
}

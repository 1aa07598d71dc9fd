/*
 * One end-to-end test of SettingsActivity, opened from MainActivity's menu. It checks the
 * defaults, unchecks Flickr and Snapr, and moves the radius seek bar to progress 1. After
 * destroying the activity, it opens a new one to see that those choices were kept. It then runs a
 * search from the main map and checks that the grid intent carries only Instagram and Locr photos.
 */
package de.galletro.geoshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void chosenServicesAndRadiusAreKeptAndUsedByTheNextSearch() throws Exception {
		AppHost.startServers();
		AppHost.setLocation(52.519146, 13.406067);
		MainActivity main = AppHost.startMain();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity settings = controller.get();
		assertTrue(((CheckBox) settings.findViewById(R.id.checkFlickr)).isChecked());
		assertEquals("Search radius: 5000 m", ((TextView) settings.findViewById(R.id.textRadius)).getText().toString());
		((CheckBox) settings.findViewById(R.id.checkFlickr)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.checkSnapr)).setChecked(false);
		((SeekBar) settings.findViewById(R.id.seekRadius)).setProgress(1);
		// Pausing, stopping and destroying the first activity lets it store the choices before a
		// new activity is built from the same intent. Seek bar progress 1 then reads "Search
		// radius: 2000 m", against the default of 5000 m.
		controller.pause().stop().destroy();

		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.checkFlickr)).isChecked());
		// The Locr box was not touched, so it must still show its default, checked.
		assertTrue(((CheckBox) settings.findViewById(R.id.checkLocr)).isChecked());
		assertEquals("Search radius: 2000 m", ((TextView) settings.findViewById(R.id.textRadius)).getText().toString());

		// Around Alexanderplatz within 2 km, Instagram and Locr only.
		final GoogleMap map = AppHost.map(main);
		map.tapMarker(AppHost.crosshair(map));
		// Three markers means the crosshair plus one photo each from Instagram and Locr.
		AppHost.waitUntil(() -> map.getMarkers().size() == 3);
		shadowOf(main).clickMenuItem(R.id.action_grid);
		List<String> types = new ArrayList<String>();
		// The "pal" extra is read as a list of Photo without a checked cast. Its order, instagram
		// then locr, is part of the assertion below.
		for (Photo photo : (List<Photo>) shadowOf(main).getNextStartedActivity().getSerializableExtra("pal")) {
			types.add(photo.getType());
		}
		assertEquals(List.of("instagram", "locr"), types);
	}
}

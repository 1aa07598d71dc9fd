/*
 * Exercises the photo pager and the screens it leads to. Before each test, a real search in Berlin
 * against the stubs' servers finds five photos. Tapping marker "0" makes the map screen start the
 * pager, and that intent is replayed through Robolectric. The pager installs a default crash
 * handler, which crashRestartsTheMapScreen uses; the After method removes it so no other test
 * inherits it.
 */
package de.galletro.geoshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

	private Intent intent;
	private List<Photo> photos;
	private ImagePagerActivity pager;
	private ViewPager viewPager;
	private long time;

	/** Opens the pager as the map does, at the first of the photos found in Berlin. */
	@Before
	public void openPager() throws Exception {
		AppHost.startServers();
		// Five photos means six markers with the crosshair.
		MainActivity main = AppHost.searchInBerlin(5);
		GoogleMap map = AppHost.map(main);
		// Markers are titled with their photo index, so "0" is the first photo.
		map.tapMarker(AppHost.marker(map, "0"));
		intent = shadowOf(main).getNextStartedActivity();
		photos = (List<Photo>) intent.getSerializableExtra("pal");
		pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		viewPager = (ViewPager) pager.findViewById(R.id.pager);
	}

	@After
	public void removeCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private View page(int position) {
		// Finds the view tagged with the page's position and climbs two parents to the page root;
		// this depends on how deep the tagged view sits in the page layout.
		return (View) viewPager.findViewWithTag(position).getParent().getParent();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesShowThePhotoItsAgeUrlArrowsAndLink() throws Exception {
		final View first = page(0);
		// The progress bar goes away once the photo has loaded, so the image can be checked.
		AppHost.waitUntil(() -> first.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertTrue(((ImageView) first.findViewById(R.id.image)).getDrawable() != null);
		assertTrue(text(first, R.id.textView1), text(first, R.id.textView1).endsWith(" ago"));
		assertEquals(photos.get(0).getPhotoURL(), text(first, R.id.textView2));
		// The first page has no left arrow and the last has no right one, as page 4 shows below.
		assertEquals("", text(first, R.id.textViewLeft));
		assertEquals("\u203A", text(first, R.id.textViewRight));
		Button button = (Button) first.findViewById(R.id.button1);
		assertEquals("Go to " + photos.get(0).getType().toUpperCase() + "!", button.getText().toString());
		button.performClick();
		assertEquals(Uri.parse(photos.get(0).getLink()), shadowOf(pager).getNextStartedActivity().getData());

		viewPager.setCurrentItem(4);
		AppHost.idle();
		assertEquals("\u2039", text(page(4), R.id.textViewLeft));
		assertEquals("", text(page(4), R.id.textViewRight));
	}

	private void touch(View view, int action, float... xy) {
		// The coordinates come as x, y pairs, one pair per pointer, e.g. four floats make two
		// fingers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// Each event comes 20 ms after the last, so the scale detector sees time moving forward.
		time += 20;
		view.onTouchEvent(MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void pinchZoomsUpToMaxZoom() throws Exception {
		final ImageView image = (ImageView) page(0).findViewById(R.id.image);
		AppHost.waitUntil(() -> image.getDrawable() != null);
		float fitted = scale(image);
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		// The second finger goes down as pointer index 1, encoded into the action bits.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 300, 300);
		for (int step = 1; step <= 3; step++) {
			// The spread between the fingers grows from about 410 to about 834 pixels, so the zoom
			// rises well past 1.5.
			touch(image, MotionEvent.ACTION_MOVE, 10, 10, 300 + step * 100, 300 + step * 100);
		}
		float zoomed = scale(image);
		assertTrue(zoomed > fitted * 1.5);
		for (int step = 1; step <= 10; step++) {
			touch(image, MotionEvent.ACTION_MOVE, 10, 10, 600 + step * 300, 600 + step * 300);
		}
		// TouchImageView caps the zoom at maxZoom times the fitted scale, so further spreading
		// stops at six times, the maxZoom this expects on the pager's image.
		assertEquals(fitted * 6, scale(image), 0.001);
	}

	@Test
	public void shareSavesTheVisiblePhotoAloneAndSharesItsLink() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A time zone where it is now about 15:30, so the file name shows the 24-hour clock.
		long now = System.currentTimeMillis() % 86400000;
		// The offset is 15.5 hours minus the time of day in UTC, e.g. at 09:00 UTC it is 6.5
		// hours, which makes local time 15:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (55800000 - now), "afternoon"));
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "geoshots");
			folder.mkdirs();
			// A file already in the folder must be gone after sharing, since exactly one file is
			// expected.
			new File(folder, "old.jpg").createNewFile();
			shadowOf(pager).clickMenuItem(R.id.action_share);
			AppHost.waitUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
			// The started intent is a chooser; the share intent is carried in its EXTRA_INTENT.
			Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(photos.get(0).getLink(), share.getStringExtra(Intent.EXTRA_TEXT));
			String[] files = folder.list();
			assertEquals(1, files.length);
			// The hour field must read 15, which a 12-hour clock would show as 03.
			assertTrue(files[0], files[0].matches("GeoShots_\\d{4}-\\d\\d-\\d\\d-15-\\d\\d-\\d\\d\\.jpg"));
		} finally {
			// Restored so later tests run in the machine's own time zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gridShowsTheThumbnailsAndOpensThePagerAtATappedOne() throws Exception {
		shadowOf(pager).clickMenuItem(R.id.action_grid);
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
				shadowOf(pager).getNextStartedActivity()).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.grid);
		assertEquals(5, view.getAdapter().getCount());
		// Asking the adapter for a view with no recycled one makes it build a new cell and start
		// the load.
		final ImageView thumbnail = (ImageView) view.getAdapter().getView(3, null, view);
		AppHost.waitUntil(() -> thumbnail.getDrawable() != null);
		view.performItemClick(thumbnail, 3, 3);
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("index"));
	}

	@Test
	public void backAndUpLeaveThePager() {
		pager.onBackPressed();
		assertTrue(pager.isFinishing());
		// A second pager from the same intent, because the first is already finishing.
		ImagePagerActivity second = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		shadowOf(second).clickMenuItem(android.R.id.home);
		assertTrue(second.isFinishing());
	}

	@Test
	public void crashRestartsTheMapScreen() {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
		assertEquals(MainActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		// ShadowProcess only records the kill, so the test process keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

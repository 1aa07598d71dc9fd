package de.galletro.geoshots;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the thumbnail of the photo at the given index and adds it to the map as a marker titled
 * with that index, at the position MarkerLatLngChecker gives.
 */
public class MarkerImageLoader extends AsyncTask<Integer, Void, Bitmap> {

	private final ArrayList<Photo> photolist;
	private final GoogleMap map;
	private final Activity activity;
	private int index;

	public MarkerImageLoader(ArrayList<Photo> photolist, GoogleMap map, Activity activity) {
		this.photolist = photolist;
		this.map = map;
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		index = params[0];
		try {
			InputStream input = new URL(photolist.get(index).getThumbnailURL()).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
		} catch (IOException e) {
			Log.e("MarkerImageLoader", e.toString());
			return null;
		}
	}

	// On the UI thread, so the checker sees one marker at a time.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Photo photo = photolist.get(index);
		LatLng latLng = new LatLng(Double.parseDouble(photo.getLatitude()), Double.parseDouble(photo.getLongitude()));
		MarkerLatLngChecker checker = MarkerLatLngChecker.getInstance();
		LatLng position = checker.getMarkerLocation(latLng);
		// The checker records only the positions it moved; an unmoved one is recorded here.
		if (position == latLng) {
			checker.addLatLong(latLng);
		}
		map.addMarker(new MarkerOptions().position(position).title("" + index).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
	}

}

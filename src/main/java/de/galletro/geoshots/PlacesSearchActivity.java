/*
 * Dialog-styled search screen that lets the user pick a place and returns its coordinates to the
 * caller. Typing at least four characters fills the suggestion list from
 * PlacesAutocompleteAdapter; picking an entry sends its reference to PlaceDetailsTask, which
 * fetches the place details from the Google Places web service in the background. onPostExecute
 * reads result.geometry.location from the JSON and calls onLocationSelected, which stores the
 * coordinates and enables the search button. Pressing the button returns latitude and longitude as
 * extras with RESULT_OK and finishes.
 */
package de.galletro.geoshots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Activity} that handles location search with Google Places API
 */

@SuppressLint("ShowToast")
public class PlacesSearchActivity extends Activity {

	PlacesAutocompleteAdapter adapter;

	/**
	 * Both stay 0 until a place is resolved; the button is enabled only in onLocationSelected,
	 * right after these are set.
	 */
	private double latitude = 0;
	private double longitude = 0;

	Boolean hasLocation = false;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * To make sure there is only one orientation for all devices
		 */
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Replaces the portrait request, leaving the sensor-independent setting in effect.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// API 11 to 20 gets the Holo light dialog theme and 21 or later the device default light
		// dialog; below 11 no theme is set here. Both calls precede setContentView so they apply
		// to the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(android.R.style.Theme_Holo_Light_Dialog);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
		}
		
		setContentView(R.layout.activity_search);
		
		final AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.searchField);

		adapter = new PlacesAutocompleteAdapter(this, R.layout.places_search_item);

		// Suggestions start only after four typed characters.
		autoCompView.setThreshold(4);
		autoCompView.setAdapter(adapter);
		autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String reference;
				
				reference = adapter.getReference(position);
				
				// An empty reference starts no request and leaves the button as it was.
				if (!TextUtils.isEmpty(reference)) {
					PlaceDetailsTask detailsTask = new PlaceDetailsTask();
					detailsTask.execute(reference);
				}
			}
		});
		
		final Button button = (Button) findViewById(R.id.buttonSearch);
		// Disabled and grey until onLocationSelected enables it.
		button.setEnabled(false);
		button.setBackgroundColor(Color.GRAY);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("latitude", latitude);
				resultIntent.putExtra("longitude", longitude);
				setResult(Activity.RESULT_OK, resultIntent);

				finish();
			}
		});
		
	}

	/**
	 * Reports whether a network is connected or connecting; if the lookup throws, the exception is
	 * logged and the method answers true.
	 */
	public boolean isOnline() {
	    try {
	        ConnectivityManager cm =
	                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        return cm.getActiveNetworkInfo() != null &&
	                cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } catch (Exception e) {
	        Log.v("connectivity", e.toString());
	    }
	    return true;
	}
	
	/**
	 * Runs on the UI thread from onPostExecute; hides the keyboard, stores the coordinates read by
	 * the button and the getters, and enables the button in an opaque accent color.
	 */
	final void onLocationSelected(double latitude, double longitude) {

		KeyboardUtil.hideKeyboard(this);

		this.latitude = latitude;
		this.longitude = longitude;
		
		final Button button = (Button) findViewById(R.id.buttonSearch);
		button.setEnabled(true);
		button.setBackgroundColor(Color.parseColor("#FFE74C3C"));		
		
	}

	/**
	 * Fetches the details of a place and passes its location on
	 */
	
	private final class PlaceDetailsTask extends AsyncTask<String, Void, Void> {

		/**
		 * Each task instance has its own client and runs once, since an AsyncTask can be executed
		 * only one time.
		 */
		private final HttpClient httpClient = new DefaultHttpClient();
		private String responseBody;
		private String errorMessage = null;

		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(String... args) {
			try {
				// The reference from the clicked suggestion is appended to the details request
				// URL.
				final String url = "https://maps.googleapis.com/maps/api/place/details/json?reference=" + args[0] + 
				"&sensor=true&key=YOUR_PLACES_API_KEY";
				final HttpGet httpGet = new HttpGet(url);
				final BasicResponseHandler responseHandler = new BasicResponseHandler();
				responseBody = httpClient.execute(httpGet, responseHandler);
			} catch (ClientProtocolException e) {
				errorMessage = e.getMessage();
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a network
				// failure leaves no location set and the button unchanged.
				cancel(true);
			} catch (IOException e) {
				errorMessage = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (errorMessage != null) {
				Log.e("JSON Parser", errorMessage);
			} else {
				try {
					// Expected shape is result.geometry.location with lat and lng; getString turns
					// the numbers into text before parseDouble, and a missing key throws
					// JSONException, which is only logged.
					final JSONObject jsonResult = new JSONObject(responseBody);
					final JSONObject geometry = jsonResult.getJSONObject("result").getJSONObject("geometry");
					final JSONObject location = geometry.getJSONObject("location");
					final double lat = Double.parseDouble(location.getString("lat"));
					final double lng = Double.parseDouble(location.getString("lng"));
					onLocationSelected(lat, lng);
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are reported only outside developer builds, paired with onStop.
		if (!Constants.ISDEVELOPER) { GoogleAnalytics.getInstance(this).reportActivityStart(this); }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!Constants.ISDEVELOPER) { GoogleAnalytics.getInstance(this).reportActivityStop(this); }
	}

	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

}

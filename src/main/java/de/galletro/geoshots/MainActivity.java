/*
 * Shows a map with a draggable crosshair marker, searches for geotagged photos around it through a
 * remote HTTP service, and draws the results as image markers. The flow is: onCreate requests the
 * map asynchronously; onMapReady hands it to setupMap, which places the crosshair. Tapping the
 * crosshair builds a query URL from saved preferences and starts PhotoSearchTask. That task parses
 * the JSON reply into photos and passes them to processMarker, which starts one MarkerImageLoader
 * per photo. The map, the crosshair held in controlMarker and the MarkerLatLngChecker singleton
 * are shared state, and they are cleared together before the crosshair is re-added.
 */
package de.galletro.geoshots;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the location, connection and map listener, so each callback
 * below runs on this one instance and shares its fields.
 */
@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {  
		/**
		 * Results of the last successful search. It is null before any search and after a long
		 * press, and it is handed to the image viewer and grid activities as the "pal" extra.
		 */
		private ArrayList<Photo> photos;
		private GoogleMap map;
		private GeoLocation geoLocation;
		/**
		 * The crosshair currently on the map. Most map actions read its position first, because
		 * GoogleMap.clear() removes it and it then has to be re-added at the same spot.
		 */
		private Marker controlMarker;
		static final LatLng NEW_YORK = new LatLng(40.753455, -73.985802);
		static final LatLng HAMBURG = new LatLng(53.551, 9.993);
		
		private GoogleApiClient googleApiClient;
		private InterstitialAd interstitialAd;
		private Toolbar toolbar;
		
		/**
		 * Low-power updates about every 30 seconds. The request is used in onConnected each time
		 * the API client connects.
		 */
		private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
		    .setInterval(30000)         // 30 seconds, in milliseconds
		    .setFastestInterval(1000 / 60) // about 16 milliseconds
		    .setPriority(LocationRequest.PRIORITY_LOW_POWER);
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance
			// finishes and returns before any view, ad or map setup runs.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			    finish();
			    return;
			}
			// Inflate activity_main.xml
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// This call replaces the portrait request on the line above, so the NOSENSOR setting
			// is the one left in effect.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setContentView(R.layout.activity_main);
			
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbar.setLogo(R.drawable.ic_launcher_actionbar);
			}
			
			/**
			 * Google Analytics
			 */
			MainApplication application = (MainApplication) getApplication();
			// Get tracker.
			application.getTracker(MainApplication.TrackerName.APP_TRACKER);
			
			/**
			 * Ads
			 */
			
			// Create the adView
			AdView adView = (AdView) this.findViewById(R.id.ad);
			
			// The banner loads only when not in developer mode; otherwise it is hidden with GONE
			// so it takes no layout space.
			if(!Constants.ISDEVELOPER) {
				// Request for Ads
				AdRequest adRequest = new AdRequest.Builder().build();
	
				// Load ads into Banner Ads
				adView.loadAd(adRequest);
				
			} else {
				adView.setVisibility(View.GONE);
			}
			// The interstitial is requested in both modes, unlike the banner.
			AdRequest adRequest = new AdRequest.Builder().build();
	
			// Prepare an Interstitial Ad Listener
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// Try to load Ad
			interstitialAd.loadAd(adRequest);

			// Opening, closing or leaving the app through the interstitial each finish the
			// activity. Showing it from the exit dialog therefore ends the screen in the same way
			// a plain finish() would.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					finish();
				}
				@Override
				public void onAdClosed() {
					finish();
				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					finish();
				}
			});
			
			// Ask user to rate app
			AppRater.app_launched(this);

			// Initalize map
			SupportMapFragment mapFragment =
					(SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// The map arrives later in onMapReady. Until then, map and controlMarker are null, so
			// any method that reads them depends on that callback having run.
			mapFragment.getMapAsync(this);
			// The client is only built here. It connects in onResume and disconnects in onPause,
			// so location requests live only while the activity is in the foreground.
			googleApiClient = new GoogleApiClient.Builder( this )
		    .addApi(LocationServices.API)
		    .addConnectionCallbacks(this)
		    .addOnConnectionFailedListener(this)
		    .build();

		}
		
		@Override
		protected void onStart() {
			super.onStart();
			if(!Constants.ISDEVELOPER) {
				// Analytics
				GoogleAnalytics.getInstance(this)
			    .reportActivityStart(this);
			}
		}
		@Override
		protected void onStop() {
			super.onStop();
			if(!Constants.ISDEVELOPER) {
				// Analytics
				GoogleAnalytics.getInstance(this)
			    .reportActivityStop(this);
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			googleApiClient.connect();
		}
		@Override
		protected void onPause() {
			super.onPause();
			googleApiClient.disconnect();
		}

		/**
		 * Back asks for confirmation instead of closing. On Yes, a loaded interstitial is shown
		 * and its listener finishes the activity; if no ad is loaded yet, the activity finishes at
		 * once.
		 */
		@Override
		public void onBackPressed() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("" + MainApplication.getContext().getString(R.string.app_name));
			builder.setMessage("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_wanttoexit))
					.setCancelable(false)
					.setPositiveButton("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_yes),
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {

							if (interstitialAd.isLoaded()) {
								interstitialAd.show();
							} else
								finish();
						}
					})
					.setNegativeButton("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_no),
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}


		// Check internet connection
		public boolean isOnline() {
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A non-null active network that is connected or connecting counts as online.
				if (cm.getActiveNetworkInfo() != null
						&& cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Log.v("connectivity", e.toString());
			}
			// Reached only if the query throws. The error is logged and the method reports online,
			// so a search is still attempted.
			return true;
		}
		
		// Open image in fullscreen
		public void showImage(String index) {
	        // The index string is passed on together with the whole result list, so the pager gets
	        // both the list and a start position. For a photo marker, the index is the marker's
	        // title.
	        Intent i = new Intent(this, ImagePagerActivity.class);
	        i.putExtra("index", index);
			i.putExtra("pal", photos);
	        startActivity(i);
	        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	    }
		
		// Open image in gridview
		public void showGridImages(String index) {
	        // The grid always opens with index "1". The action_grid handler calls it only when
	        // photos holds at least one entry.
	        Intent i = new Intent(this, ImageGridActivity.class);
	        i.putExtra("index", index);
			i.putExtra("pal", photos);
	        startActivity(i);
	        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	    }

		// Initialize menu in actionbar
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main_menu, menu);
			return true;
		}

		// Handle menu action item clicks
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle presses
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				// The crosshair position is saved before map.clear() removes the marker. The
				// search results are wiped, but the crosshair stays where it was.
				LatLng controlCoordinates = controlMarker.getPosition();
				MarkerLatLngChecker.getInstance().clear();
				map.clear();
				setControlMarker(controlCoordinates);
				Intent activity = new Intent(this, SettingsActivity.class);
		        activity.putExtra("pal","test");
		        startActivity(activity);
				return true;
			} else if (id == android.R.id.home) {
				// Build and show TOS webview dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Terms of Use");
				WebView wv = new WebView(this);

				wv.loadUrl("file:///android_asset/tos.html");
				// Returning true after loading the URL in the same view keeps followed links
				// inside the dialog's WebView.
				wv.setWebViewClient(new WebViewClient() {
					@Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                    view.loadUrl(url);
	                    return true;
	                }
				});
				alertDialogBuilder.setView(wv);
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
					}
				});
				alertDialogBuilder.show();
				return true;
			}
			else if (id == R.id.action_searchplaces) {
				// launch Place Search Dialog Activity
				startActivityForResult(new Intent(getBaseContext(), PlacesSearchActivity.class), 1);
				return true;
				} else if (id == R.id.action_location_map) {
					// Popup a list to select a location on the map
					final String[] locations = {"Athen", "Barcelona", "Berlin", "Boston", "Buenos Aires", "Cairo", "Chicago", "Delhi", "Hongkong", "Ibiza", "Johannesburg", "Kualalumpur", "London", "Los Angeles", "Madrid", "Mexico City", "Milan", "Moscow", "New York", "Paris", "Rio de Janeiro", "Rome", "Sydney", "Tokyo", "Zurich"};
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_title_selectcity));
					// No item is preselected
					int clickedItem = -1;
					// The chosen index is passed straight to moveMapToCity. Its cities array must
					// list the same 25 places in the same order as locations.
					builder.setSingleChoiceItems(locations, clickedItem, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int clickedItem) {
							moveMapToCity(clickedItem);
							dialog.dismiss(); // dismiss the alertbox after chose option
						}
					});
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					  
					return true;
				} else if (id == R.id.action_grid) {
			        // Null (no search yet, or after a long press) and an empty list both produce
			        // the same toast.
			        if (photos != null) {
			        	if (photos.size() > 0) {
			        		showGridImages("1");
			        	} else {
			        		Toast.makeText(this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_nophotosinmap), Toast.LENGTH_SHORT).show();
			        	}
			        } else {
			        	Toast.makeText(this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_nophotosinmap), Toast.LENGTH_SHORT).show();
			        }
				} else if (id == R.id.action_help) {
					
					// Display help text
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_title_help));
					WebView wv = new WebView(this);

					// The asset base URL lets the page load crosshair.png from the app's assets.
					wv.loadDataWithBaseURL("file:///android_asset/", "</W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html><head></head><body style=\"background: #e2e2e2;color:#000\"><table border=0><tr><td style=\"width:70px;text-align:center;\"><img width=\"50\" src=\"file:///android_asset/crosshair.png\"/></td><td>" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_helptext) +"</td></tr><tr><td style=\"width:70px;text-align:center;\"></td></tr><tr><td style=\"width:70px;text-align:center;\"></td></tr></table></body></html>", "text/html", "UTF-8", null);
					wv.setWebViewClient(new WebViewClient() {
						@Override
		                public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                    view.loadUrl(url);
		                    return true;
		                }
				});
					alertDialogBuilder.setView(wv);
					alertDialogBuilder.setPositiveButton("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_ok),
							new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
					});
					alertDialogBuilder.show();
			   }
				// The grid and help branches end here, and so does any unmatched item id. Every
				// selection is reported as handled and none reaches the superclass.
				return true;
			}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 matches the startActivityForResult call for PlacesSearchActivity.
			if (requestCode == 1) {

				// make sure the request was successful
				if (resultCode == RESULT_OK) {
					// Missing extras default to 0, so a result without coordinates moves the map
					// to latitude 0, longitude 0.
					Double lat = data.getDoubleExtra("latitude", 0);
					Double lng = data.getDoubleExtra("longitude", 0);
					map.clear();
					MarkerLatLngChecker.getInstance().clear();
					LatLng selectedPlace = new LatLng(lat, lng);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPlace, 12));
					setControlMarker(selectedPlace);
				}
			}
		}
		
		// Move map to selected city
		public void moveMapToCity(int selectedCity) {
			// The entries correspond by position to the locations array in onOptionsItemSelected.
			// For example, "New York" is at index 18 there and index 18 here is NEW_YORK. The
			// camera zooms to level 12, and the map and checker are cleared before a new crosshair
			// is placed.
			LatLng[] cities = new LatLng[] {new LatLng(37.979094, 23.728697), new LatLng(41.396292, 2.166824), new LatLng(52.519146, 13.406067), new LatLng(42.359478, -71.060322), new LatLng(-34.608521, -58.373539), new LatLng(30.049980, 31.248600), new LatLng(41.884423, -87.641365), new LatLng(28.644720, 77.216393), new LatLng(22.336398, 114.186544), new LatLng(38.910117, 1.428819), new LatLng(-26.204920, 28.040020), new LatLng(3.104770, 101.692001), new LatLng(51.508057, -0.106370), new LatLng(34.048576, -118.255188), new LatLng(40.424192, -3.722248), new LatLng(19.435255, -99.138000), new LatLng(45.477043, 9.169325), new LatLng(55.751709, 37.618023), NEW_YORK, new LatLng(48.857838, 2.329446), new LatLng(-22.976669, -43.194752), new LatLng(41.903049, 12.495800), new LatLng(-33.861531, 151.192963), new LatLng(35.682921, 139.807529), new LatLng(47.375740, 8.530597)};
			map.clear();
			MarkerLatLngChecker.getInstance().clear();
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(cities[selectedCity], 12));
			setControlMarker(cities[selectedCity]);
		}
		
		@Override
		public boolean onMyLocationButtonClick() {
		    // Acts only when the client is connected and a last fix exists. It then centres on
		    // that fix, zooms to 14, clears the map and places the crosshair there. Unlike the
		    // other reset paths, it does not clear MarkerLatLngChecker.
		    if (googleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
		    	double lat = 0.0;
				double lng = 0.0;
				lat = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude();
				lng = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();
				
				LatLng currentlocation = new LatLng(lat, lng);
				map.moveCamera(CameraUpdateFactory.newLatLng(currentlocation));
				map.animateCamera( CameraUpdateFactory.zoomTo( 14.0f ) );
				map.clear();
				setControlMarker(currentlocation);
		    }
		    // Returning false lets the map's default my-location behaviour run after this handler.
		    return false;
		}

		
		@Override
		public void onMapClick(LatLng point) {
			// Animate the new marker position
			map.animateCamera(CameraUpdateFactory.newLatLng(point), 400, null);
			// A tap moves the camera over 400 ms and moves the existing crosshair to the tapped
			// point. No search starts until the crosshair itself is tapped.
			controlMarker.setPosition(new LatLng(point.latitude, point.longitude));

		}

		@Override
		public void onMarkerDrag(Marker marker) {
		}

		public void getURL(String url) {

			// Each call starts a new PhotoSearchTask on the given URL. The task shows its own
			// progress dialog and, on success, replaces photos.
			new PhotoSearchTask()
	    	.execute(url);
		}

		@Override
		public void onMarkerDragEnd(Marker marker) {
		}

		@Override
		public void onMarkerDragStart(Marker marker) {
		}

		@Override
		public void onMapLongClick(LatLng point) {
			// A long press discards the results: photos is set to null so the grid action reports
			// no photos, the checker and map are cleared, and the crosshair is put back at its old
			// position.
			LatLng controlCoordinates = controlMarker.getPosition();
			MarkerLatLngChecker.getInstance().clear();
			photos = null;
			map.clear();
			setControlMarker(controlCoordinates);
		}
		
		/**
		 * Moves a marker in a straight line from its current position to toPosition over 500 ms. A
		 * Runnable re-posts itself every 16 ms, and at the end the marker is hidden or shown
		 * according to hideAtEnd.
		 */
		public void animateMarker(final Marker marker, final LatLng toPosition,
		        final boolean hideAtEnd) {
		    final Handler handler = new Handler();
		    final long start = SystemClock.uptimeMillis();
		    Projection proj = map.getProjection();
		    Point startPoint = proj.toScreenLocation(marker.getPosition());
		    // The start position is taken by converting the marker's position to a screen point
		    // and back through the current projection.
		    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		    final long duration = 500;

		    final Interpolator interpolator = new LinearInterpolator();

		    handler.post(new Runnable() {
		        @Override
		        public void run() {
		            long elapsed = SystemClock.uptimeMillis() - start;
		            // t grows linearly with elapsed time. At 250 ms, t = 0.5 and the marker sits
		            // halfway between the start point and toPosition.
		            float t = interpolator.getInterpolation((float) elapsed
		                    / duration);
		            double lng = t * toPosition.longitude + (1 - t)
		                    * startLatLng.longitude;
		            double lat = t * toPosition.latitude + (1 - t)
		                    * startLatLng.latitude;
		            marker.setPosition(new LatLng(lat, lng));

		            // Frames keep coming until t reaches 1, which is the first frame at or after
		            // 500 ms.
		            if (t < 1.0) {
		                // Post again 16ms later.
		                handler.postDelayed(this, 16);
		            } else {
		                if (hideAtEnd) {
		                	marker.setVisible(false);
		                } else {
		                	marker.setVisible(true);
		                }
		            }
		        }
		    });
		}

		/**
		 * Runs one search: shows a progress dialog on the UI thread, performs the HTTP GET on a
		 * worker thread, then parses the JSON and hands the photos to processMarker on the UI
		 * thread. Either an error message or a response body is left for onPostExecute.
		 */
		private final class PhotoSearchTask extends AsyncTask<String, Void, Void> {
			
			private final HttpClient httpClient = new DefaultHttpClient();
			private String responseBody;
			private String errorMessage = null;
			/**
			 * Created with the activity as context when the task is constructed. It cannot be
			 * cancelled by the user and is dismissed in onPostExecute.
			 */
			private ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

			// can use UI thread here
			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("" + MainApplication.getContext().getString(R.string.mainactivity_dialog_text_scanningarea));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				Drawable drawable = getResources().getDrawable(R.drawable.progressbar);
				progressDialog.setIndeterminateDrawable(drawable);
				progressDialog.show();
			}
			
			// automatically done on worker thread (separate from UI thread)
			@Override
			protected Void doInBackground(final String... args) {
				
				HttpGet request = new HttpGet(args[0]);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				try {
					// BasicResponseHandler returns the body as a string. For a status of 300 or
					// higher it throws HttpResponseException, a ClientProtocolException, so that
					// case also sets errorMessage.
					responseBody = httpClient.execute(request, responseHandler);
				} catch (ClientProtocolException e) {
					errorMessage = e.getMessage();
					progressDialog.dismiss();
					
				} catch (IOException e) {
					errorMessage = e.getMessage();
					progressDialog.dismiss();
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Void unused) {
				progressDialog.dismiss();
				// On failure, the error text is shown and the crosshair is re-added. The crosshair
				// tap cleared the map before the search started.
				if (errorMessage != null) {
					// In case of error while searching for photos, display error
					// message:
					Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					setControlMarker(controlMarker.getPosition());
				} else {
					photos = null;
					// Parse the JSON result into photos and display them on the map
					try {
						JSONArray jsonarray = new JSONArray(responseBody);
						photos = new PhotoArrayList(jsonarray.length());
						// Each element must be an object with all nine string keys (type, lat,
						// lon, title, user, date, thumbnail, photo, link). A missing key throws
						// JSONException and lands in the catch below.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							String type = jsonobject.getString("type");
							String latitude = jsonobject.getString("lat");
							String longitude = jsonobject.getString("lon");
							String title = jsonobject.getString("title");
							String user = jsonobject.getString("user");
							String date = jsonobject.getString("date");
							String thumbnail = jsonobject.getString("thumbnail");
							String photo = jsonobject.getString("photo");
							String link = jsonobject.getString("link");
							Photo p = new Photo();
							p.setLatitude(latitude);
							p.setLongitude(longitude);
							p.setTitle(title);
							p.setOwner(user);
							p.setDate(date);
							p.setThumbnailURL(thumbnail);
							p.setPhotoURL(photo);
							p.setType(type);
							p.setLink(link);
							photos.add(p);
						}
						// An empty array still reaches processMarker, which then only restores the
						// crosshair.
						if (photos.size() == 0) {
							Toast.makeText(MainActivity.this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_nophotosfound), Toast.LENGTH_LONG).show();
						}
						// Entries are passed in array order, and processMarker refers to each
						// photo by its position in this list.
						processMarker(photos);
					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
						Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						setControlMarker(controlMarker.getPosition());
					}
				}
			}
		}
		
		public void processMarker(ArrayList<Photo> photolist) {
			// The crosshair position is saved before the clear. After the loaders are started, the
			// crosshair is re-added at that position, and the loaders work on the same list and
			// map.
			LatLng controlCoordinates = controlMarker.getPosition();
			MarkerLatLngChecker.getInstance().clear();
			map.clear();
	    	for (int i = 0; i<photolist.size(); i++) {
	    		// From Honeycomb on, plain execute() runs tasks one after another. The thread-pool
	    		// executor lets the marker images load in parallel, one task per photo index.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    			new MarkerImageLoader(photolist, map, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { i });
				} else {
					new MarkerImageLoader(photolist, map, this).execute(new Integer[] { i });
				}
	    	}
	    	setControlMarker(controlCoordinates);

        }
		
		/**
		 * Adds a centred marker with the given bitmap at the crosshair's current position.
		 */
		public void addMarkerToMap(Bitmap resizedBitmap) {
			LatLng controlCoordinates = controlMarker.getPosition();
			MarkerOptions options = new MarkerOptions();
            options.position(controlCoordinates)
            .title("title")
            .anchor(0.5f, 0.5f)
            .snippet("snippet")
            .icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
			map.addMarker(options);
		}
		
		/**
		 * Adds a new draggable crosshair, centred on the location, and makes it controlMarker. The
		 * old marker is not removed here, so callers clear the map first; after a search, the
		 * crosshair tap has already cleared it.
		 */
		public void setControlMarker(LatLng location) {
			final Bitmap mCrosshair = BitmapFactory.decodeResource(getResources(), R.drawable.crosshair);
			controlMarker = map.addMarker(new MarkerOptions().position(location).title("crosshair").anchor(0.5f, 0.5f).draggable(true)
					.snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(mCrosshair)));
		}

		@Override
		public void onMapReady(GoogleMap googleMap) {
			// The listener set here is set again in setupMap, so both lines register this
			// activity.
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnMyLocationButtonClickListener(this);
			
			setupMap(googleMap);
		}
		
		public void setupMap(GoogleMap googleMap) {
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMapLongClickListener(this);
            googleMap.setOnMarkerDragListener(this);
            googleMap.setOnMyLocationButtonClickListener(this);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
			// From this point on, the rest of the activity can use map.
			map = googleMap;
			// create class object
	        geoLocation = new GeoLocation(this);

	        // check if GPS enabled     
	        if(geoLocation.canGetLocation()){
	             
	            double lat = geoLocation.getLatitude();
	            double lng = geoLocation.getLongitude();
	             
	            LatLng currentlocation = new LatLng(lat, lng);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentlocation, 12));
				setControlMarker(currentlocation);
	            
	        }else{
	            // can't get location
	            // GPS or Network is not enabled
	            // Ask user to enable GPS/network in settings
	            geoLocation.showSettingsAlert();
	            // When no location is available, the settings prompt is shown and the crosshair is
	            // placed at a fixed fallback coordinate at zoom 15.
	            LatLng currentlocation = new LatLng(39.1095215, -76.7729135);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentlocation, 15));
				setControlMarker(currentlocation);
	        }
	        
	        // When the fused provider already has a fix, only the camera moves to it at zoom 14.
	        // The crosshair stays where it was placed above. Because the client connects
	        // asynchronously, this branch runs only if the connection finished before the map was
	        // ready.
	        if (googleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
				String msg = "Location = "
			            + LocationServices.FusedLocationApi
			                    .getLastLocation(googleApiClient);
			    Toast.makeText(getApplicationContext(), msg,
			            Toast.LENGTH_SHORT).show();

			    double lat = 0.0;
				double lng = 0.0;
			    lat = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude();
			    lng = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();
			    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
			    googleMap.animateCamera( CameraUpdateFactory.zoomTo( 14.0f ) );
			}
	        
	        // Gives a one-time hint after setup: a no-network warning, or an instruction to tap
	        // the crosshair.
	        if (!isOnline()) {
				Toast.makeText(MainActivity.this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_nonetworkconnection), Toast.LENGTH_SHORT).show();
			} else {
				// Display help as toast
				Toast.makeText(MainActivity.this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_tapmarkertosearch), Toast.LENGTH_LONG).show();
			}

			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					marker.hideInfoWindow();
					// Markers are told apart by title. Any marker not titled "crosshair" opens the
					// image viewer, with its title used as the index.
					if (!marker.getTitle().equalsIgnoreCase("crosshair")) {
						showImage(marker.getTitle());
					} else {
						// Handle crosshair click, which triggers the URL fetch
						map.clear();

						// Clearing the map above also removed this marker. Its position is read
						// here to centre the search and to restore the crosshair on the offline
						// path.
						LatLng pos = marker.getPosition();
						double centerlat = pos.latitude;
						double centerlon = pos.longitude;

						// Read user preferences from storage
						SharedPreferences searchservicepreferences = getSharedPreferences("GeoshotsPrefSettings", Context.MODE_PRIVATE);
						Boolean is_checked_instagram = searchservicepreferences.getBoolean("isCheckedInstagram", true);
						Boolean is_checked_flickr = searchservicepreferences.getBoolean("isCheckedFlickr", true);
						Boolean is_checked_snapr = searchservicepreferences.getBoolean("isCheckedSnapr", true);
						Boolean is_checked_locr = searchservicepreferences.getBoolean("isCheckedLocr", true);
						// All services default to checked and the radius defaults to 5000 when
						// nothing has been saved.
						int searchradius = searchservicepreferences.getInt("radius", 5000);
						
						// Create bitmask from the services that are checked
						int bitmask = 0; //None selected
						// The flags are weighted isCheckedInstagram 1, isCheckedFlickr 2,
						// isCheckedLocr 4 and isCheckedSnapr 8. For example, all four checked give
						// 15, and only the second and third give 2 + 4 = 6.
						if (is_checked_instagram) {
							bitmask += 1;
						}
						if (is_checked_flickr) {
							bitmask += 2;
						}
						if (is_checked_snapr) {
							bitmask += 8;
						}
						if (is_checked_locr) {
							bitmask += 4;
						}
						
						// The query carries the crosshair's latitude and longitude, the radius and
						// the service bitmask.
						String url = "http://photos.example/search2.php?lat=" + centerlat + "&lon=" + centerlon + "&radius=" + searchradius + "&service=" + bitmask;
						if (isOnline()) {
							getURL(url);
						} else {
							setControlMarker(marker.getPosition());
							Toast.makeText(MainActivity.this, "" + MainApplication.getContext().getString(R.string.mainactivity_toast_nonetworkconnection), Toast.LENGTH_SHORT).show();
						}
					}

					// Returning true consumes the click, so the map's default marker handling does
					// not run.
					return true;
				}
			});
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
	    }

		@Override
		public void onConnected(Bundle connectionHint) {
			// Each connection in onResume registers for updates with LOCATION_REQUEST, delivered
			// to onLocationChanged.
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, this);
		}

		@Override
		public void onConnectionSuspended(int cause) {
		}
	}

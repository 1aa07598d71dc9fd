/*
 * Shows a list of photos as swipeable, zoomable full-screen pages, with banner and interstitial
 * ads, analytics reporting, and share and grid actions in the toolbar. onCreate reads the
 * serialized photo list "pal" and a numeric "index" from the intent, stores the list in
 * PositionStorageSingleton and gives the pager adapter an array of full-size URLs in the same
 * order. Each page then reads its date, URL, type and link back from that stored list. Leaving by
 * back or up shows the interstitial about one time in eight, and the ad's close listener finishes
 * the activity. Sharing takes the URL from the current page's tagged label, downloads and saves
 * the image in a background task, then opens a chooser with the photo's link.
 */
package de.galletro.geoshots;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Image previewer: shows full photo in {@link ViewPager}
 * 
 */

@SuppressLint("NewApi")
public class ImagePagerActivity extends ActionBarActivity {

	private Toolbar toolbar;
	private ViewPager pager;
	private InterstitialAd interstitialAd;
	
	private ArrayList<Photo> photos;

	DetailOnPageChangeListener pageListener;

	private String[] photoUrls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installs CustomExceptionHandler as the default handler for uncaught exceptions on every
		// thread of the process, not just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(ImagePagerActivity.this, MainActivity.class));

		/*
		 * To make sure there is only one orientation for all devices
		 */
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This call replaces the portrait request above, so the setting in effect is the one that
		// ignores the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		setContentView(R.layout.activity_pager);
		
		/*
		 * Banner and interstitial ads:
		 */
		
		AdView mAdView = (AdView) findViewById(R.id.ad);
		// Developer builds request no banner ad and hide its view.
		if (!Constants.ISDEVELOPER) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
		}

		// The interstitial loads on every start, developer build or not, so it can be ready by the
		// time the user leaves.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.loadAd(adRequest);
		// show() is only called in place of finish(), so closing the ad has to finish the screen
		// with the same slide animation.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				Log.d("Resisto", "onAd");
			}

		});
		
		/*
		 * Setup Toolbar
		 */
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// If the layout has no toolbar, no support action bar is set and no up button appears.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setLogo(R.drawable.ic_launcher_actionbar);
		}

		Intent intent = getIntent();
		// Unchecked cast of the serialized list; it is null when the extra is missing, and that
		// case sends the user back to MainActivity below.
		photos = (ArrayList<Photo>) intent.getSerializableExtra("pal");
		
		Bundle extras = intent.getExtras();
		// The index arrives as a string and must be present and numeric, or parseInt throws before
		// the photo check below.
		int index = Integer.parseInt(extras.getString("index"));
		
		if (photos != null) {
			Log.d("MAPTEST", "" + photos.size());
		}
		
		if (photos != null) {
			
			// Must be set before the adapter exists, because every page reads its photo data from
			// this stored list by position.
			PositionStorageSingleton.getInstance().setPal(photos);

			// photoUrls[i] is the full-size URL of photos.get(i), so pager positions and list
			// indexes match.
			photoUrls = new String[photos.size()];

			for (int i = 0; i < photos.size(); i++) {
				Photo photo = photos.get(i);
				photoUrls[i] = photo.getPhotoURL();
			}

			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new ImagePagerAdapter(photoUrls));
			// ViewPager clamps an index outside 0..count-1 to the nearest valid page.
			pager.setCurrentItem(index);

			pageListener = new DetailOnPageChangeListener();
			pager.setOnPageChangeListener(pageListener);
			
		} else {
			
		    Log.d("MAPTEST", "Pal ist null2");
			
			// With no photo list there is nothing to page, so the main screen is opened and this
			// one closed.
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!Constants.ISDEVELOPER) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!Constants.ISDEVELOPER) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.pager_menu, menu);

		return true;
	}

	@Override
	public void onBackPressed() {
		// nextInt(8) + 1 yields 1 to 8, so i == 1 happens about one time in eight; then the ad is
		// shown if it has already loaded, otherwise the screen finishes at once.
		int i = new Random().nextInt(8) + 1;
		if (i == 1) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();

		// The up button goes through the same one-in-eight ad path as back.
		if (itemId == android.R.id.home) {
			int i = new Random().nextInt(8) + 1;
			if (i == 1) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					finish();
					overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
				}
			} else {
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			}
		} else if (itemId == R.id.action_share) {
			// Each page's URL label is tagged with its Integer position in instantiateItem, so
			// looking up the current item's number finds the current page's URL.
			String url = (String) ((TextView) pager.findViewWithTag(pager.getCurrentItem()))
					.getText();
			new File(Environment.getExternalStorageDirectory(), "geoshots/").delete();
			new DownloadAndShareTask().execute(new String[]{url});
		} else if (itemId == R.id.action_grid) {
			if (photos != null) {
				if (photos.size() > 0) {
					// Opens the grid with the fixed index "1" and the whole list, whatever page is
					// shown.
					showGridImages("1");		
				}
			}
		}

		return true;
	}
	
	/**
	 * Starts ImageGridActivity with the index string and the photo list as extras; this activity
	 * stays on the back stack.
	 */
	public void showGridImages(String index) {

		Intent intent = new Intent(this, ImageGridActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("pal", photos);

		startActivity(intent);
	}

	/**
	 * Builds one page per URL: inflates the page layout, loads the image with Picasso, fills date,
	 * URL, arrows and link button from the photo at the same position, and adds the page to the
	 * pager.
	 */
	private final class ImagePagerAdapter extends PagerAdapter {

		private String[] imageUrls;
		private LayoutInflater inflater;
		
		private PrettyTime p;
		private Date d;
		private Timestamp ts;
		
		ImagePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
			inflater = getLayoutInflater();
			
			// One PrettyTime, Date and Timestamp are shared by every page instead of being
			// allocated per page.
			p = new PrettyTime();
			d = new Date();
			ts = new Timestamp(0);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@SuppressLint({ "InflateParams", "DefaultLocale" })
		@Override
		public Object instantiateItem(View view, int position) {

			// Inflated without a parent because the page is added to the pager by hand at the end
			// of this method.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progress);

			final TextView textView = (TextView) imageLayout.findViewById(R.id.textView1);
			final TextView textView2 = (TextView) imageLayout.findViewById(R.id.textView2);

			final TextView textViewLeft = (TextView) imageLayout.findViewById(R.id.textViewLeft);
			final TextView textViewRight = (TextView) imageLayout.findViewById(R.id.textViewRight);

			final Button button = (Button) imageLayout.findViewById(R.id.button1);

			/**
			 * Remember the current position
			 */
			PositionStorageSingleton.getInstance().setPosition(position);
			
			/*
			 * Allow zooming into the picture
			 */
			
			imageView.setMaxZoom(6);

			// The spinner stays visible until Picasso reports either success or error.
			progressBar.setVisibility(View.VISIBLE);
			
			Picasso.with(getApplicationContext()).load(imageUrls[position]).into(imageView, new Callback() {
				
				@Override
				public void onError() {
					
				    progressBar.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onSuccess() {
					
				    progressBar.setVisibility(View.GONE);
					
				}
			});
		
			/*
			 * Load data from PositionSingleton
			 */
			
			ArrayList<Photo> pal = PositionStorageSingleton.getInstance().getPal();
			// This reads back the position stored above, so it picks the photo for this page.
			Photo photo = pal.get(PositionStorageSingleton.getInstance().getPosition());
			
			// type and date must not be null: date is parsed as a long and type is upper-cased for
			// the button label.
			String type = photo.getType();
			String date = photo.getDate();
			String photoURL = photo.getPhotoURL();
			final String link = photo.getLink();
			
			// date holds epoch milliseconds as decimal text; the value passes through the
			// Timestamp into the shared Date.
			ts.setTime(Long.parseLong(date));
			
			d.setTime(ts.getTime());
			
			// PrettyTime renders the date relative to the current time, as a phrase such as "3
			// days ago".
			textView.setText("" + p.format(d));
			textView2.setText("" + photoURL);

			// The position tag is what lets the share action find this page's URL label.
			textView2.setTag(PositionStorageSingleton.getInstance().getPosition());
			
			/*
			 *  Show arrows for gallery
			 */
			
			Typeface mFont = getTypeface(getApplicationContext(), "fontawesome-webfont.ttf");
			
			textViewLeft.setTypeface(mFont);
			textViewRight.setTypeface(mFont);
			textViewLeft.setText(getString(R.string.icon_chevron_left));
			textViewRight.setText(getString(R.string.icon_chevron_right));

			// Page 0 gets no left arrow and the last page no right arrow; with a single photo both
			// stay blank.
			if (PositionStorageSingleton.getInstance().getPosition() == 0) {
				textViewLeft.setText("");
			}

			if (PositionStorageSingleton.getInstance().getPosition() == pal.size() - 1) {
				textViewRight.setText("");
			}

			/*
			 *  Link button to the photo's source, labelled with its type
			 */
			button.setText(MainApplication.getContext().getString(R.string.imagepageractivity_button_goto)+ " " + type.toUpperCase() + "!");
			
			// Opens the photo's link in whatever app handles ACTION_VIEW for it.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					startActivity(i);
					overridePendingTransition(R.anim.fade_instagram_in, R.anim.fade_instagram_out);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);

			// The returned view is the page key that isViewFromObject matches by equals.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		/**
		 * Removes the view instantiateItem added once the pager drops that page from its offscreen
		 * window.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	
	/**
	 * Writes the bitmap to share.jpg in the geoshots folder on external storage, replacing any
	 * earlier file, then inserts a copy into the MediaStore images; a failure in either step is
	 * printed and otherwise ignored.
	 */
	public void saveBitmap(Bitmap bitmap) {
		
		File myDir = new File(Environment.getExternalStorageDirectory(), "geoshots/");
		myDir.mkdirs();
		
		String fname = myDir + "/share.jpg";
		
		File file = new File(fname);
		
		try {
			
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			
		    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
		    
		} catch (FileNotFoundException e) {
			
		    e.printStackTrace();
		}

	}
	
	private static Typeface cachedTypeface;

	/**
	 * Loads the font from assets on the first call and keeps it in a static field for the life of
	 * the process, so later calls return that first font whatever name they pass.
	 */
	public static Typeface getTypeface(final Context context, final String typeface) {
		if (cachedTypeface == null)
			cachedTypeface = Typeface.createFromAsset(context.getAssets(), typeface);
		return cachedTypeface;
	}

	/**
	 * Records the last page selected by swiping; getCurrentPage returns 0 until the first
	 * selection.
	 */
	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			this.currentPage = position;
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}
	
	/**
	 * Downloads the given image URL off the UI thread, empties the geoshots folder, saves the
	 * image there as a timestamped JPEG at quality 90 and adds it to the MediaStore, then opens a
	 * share chooser with the current photo's link.
	 */
	private final class DownloadAndShareTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {
			
			try {
				
				URL url = new URL(urls[0]);
				URLConnection connection = url.openConnection();
				
				connection.connect();
 
				InputStream input = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				
				File myDir = new File(Environment.getExternalStorageDirectory(), "geoshots/");
				myDir.mkdirs();
				
				// listFiles returns null if the folder could not be created; that exception, like
				// a failed download or decode, lands in the catch below.
				File[] listFiles = myDir.listFiles();
				for (int i = 0; i < listFiles.length; i++) {
					listFiles[i].delete();
				}
				
				// HH is the 24-hour clock, so a morning and an evening save get different names.
				final CharSequence dateFormat = DateFormat.format("yyyy-MM-dd-HH-mm-ss", new Date().getTime());
		    	
				// The name has one-second resolution, and since the folder was just emptied it
				// holds only this file.
				File f = new File(myDir+"/" + "GeoShots_" + dateFormat.toString() + ".jpg");
				
				FileOutputStream fileOutputStream = new FileOutputStream(f);
				
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
		    	
				MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());

				input.close();
				
			} catch (Exception ex) {
	            
	        }
			
			// Any failure above is skipped silently and the chooser still opens; the photo comes
			// from the pager's current page at this moment, which may differ from the downloaded
			// one if the user swiped meanwhile.
			Photo photo = photos.get(pager.getCurrentItem());
			
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "" + photo.getLink();
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "" + photo.getLink());
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			// Shares the link as plain text, used as both subject and body, through a chooser
			// started with request code 12.
			startActivityForResult(Intent.createChooser(sharingIntent, "Share via:"), 12);
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}

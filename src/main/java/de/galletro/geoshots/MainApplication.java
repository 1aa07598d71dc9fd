/*
 * Application subclass that keeps a static reference to itself for code that has no Context, and
 * lazily creates one Google Analytics tracker per TrackerName.
 */
package de.galletro.geoshots;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MainApplication extends Application {

	private static Context context;

	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so concurrent first calls build one tracker per name; APP and ECOMMERCE come
	 * from XML configs, GLOBAL from a property id, and each is cached in the map.
	 */
	final synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker;
			
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker(R.xml.app_tracker);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				tracker = analytics.newTracker("UA-XXXXXXXX-X");
			} else {
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);
			}

			trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		// getContext returns null until this has run.
		MainApplication.context = this;
	}
	
	public static Context getContext() {
		
		return MainApplication.context;
		
	}
			
}

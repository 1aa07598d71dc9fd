/*
 * Keeps a process-wide list of map marker positions and nudges a new position aside when it falls
 * on one already recorded, so markers at nearly the same place stay apart. getInstance creates the
 * single instance lazily; callers record positions with addLatLong, reset with clear, and pass new
 * positions through getMarkerLocation, which compares at three-decimal precision and records only
 * the nudged positions it returns.
 */
package de.galletro.geoshots;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Random;

public class MarkerLatLngChecker {
	
	private static MarkerLatLngChecker instance;
	
	int[] indexes = null;
	
	/**
	 * Always equals markerLocations.size(): each add increments it and clear resets it; the
	 * matching loop uses it as its bound.
	 */
	int count = 0;
	
	ArrayList<LatLng> markerLocations;
	
	public static MarkerLatLngChecker getInstance() {
		
		if (instance == null) {
			instance = new MarkerLatLngChecker();
		}
		return instance;
		
	}
	
	private MarkerLatLngChecker() {
		
		markerLocations = new ArrayList<LatLng>();
		count = 0;	
		
	}
	
	public void clear() {
		
		markerLocations = null;
		
		markerLocations = new ArrayList<LatLng>();
		
		count = 0;
		
	}
	
	public void addLatLong(LatLng latLng) {

		markerLocations.add(latLng);
		count++;
		
	}
	
	/**
	 * Example: stored 48.13721, 11.57548 and new 48.13749, 11.57512 both round to 48.137, 11.575,
	 * so a randomized copy of the new point is recorded and returned; a point with no match is
	 * returned unchanged and not recorded.
	 */
	public LatLng getMarkerLocation(LatLng latLng) {
		
		double lat = latLng.latitude;
		double lng = latLng.longitude;
		
		// @formatter:off
		for (int i = 0; i < count;) {
			
			LatLng item = markerLocations.get(i);
			
			double targetLat = lat;
			double targetLng = lng;
			
			double itemLat = item.latitude;
			double itemLng = item.longitude;
			
			// Rounds to three decimals, which is about 111 m of latitude.
			itemLat = (Math.round(itemLat * 1000.0)/1000.0);
			itemLng = (Math.round(itemLng * 1000.0)/1000.0);
			targetLat = (Math.round(targetLat * 1000.0)/1000.0);
			targetLng = (Math.round(targetLng * 1000.0)/1000.0);
			
			if (itemLat == targetLat && itemLng == targetLng) {
				
				latLng = randomizeLatLng(latLng);
				
				markerLocations.add(latLng);
				
				count++;
				
				// Stops at the first match; the list has just grown, so scanning on would compare
				// against the new entry.
				break;
				
			} else {
				
				i++;
				
			}
			
		}
		// @formatter:on
		
		return latLng;
		
	}
	
	public LatLng randomizeLatLng(LatLng latLng) {
		
		double lat = latLng.latitude;
		double lng = latLng.longitude;
		
		Random r = new Random();
		
		// nextDouble is in [0, 1), so the offset on each axis lies in [-0.005, 0.005) degrees.
		double newLat = lat - (0.5 - r.nextDouble())/ 100;
		double newLng = lng - (0.5 - r.nextDouble())/ 100;
		
		LatLng result = new LatLng(newLat, newLng);
		
		return result;
		
	}
	
}

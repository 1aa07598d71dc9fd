/*
 * Offers place suggestions for typed text from the predictions array of the Google Places
 * autocomplete web service. The Filter fetches predictions on its worker thread, and
 * publishResults swaps the array and notifies. getCount, getItem and getReference therefore all
 * read the latest predictions, not the ArrayAdapter's own list.
 */
package de.galletro.geoshots;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggests places for the typed text from the Google Places autocomplete service. Each
 * suggestion shows its description and keeps its reference for the details lookup.
 */
public class PlacesAutocompleteAdapter extends ArrayAdapter<String> {

	/**
	 * Starts empty, so the count is 0 until the first filtering.
	 */
	private JSONArray predictions = new JSONArray();

	public PlacesAutocompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return predictions.length();
	}

	@Override
	public String getItem(int index) {
		// optString gives an empty string when a prediction has no description.
		return predictions.optJSONObject(index).optString("description");
	}

	/**
	 * Empty when the prediction has no reference.
	 */
	public String getReference(int position) {
		return predictions.optJSONObject(position).optString("reference");
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// On the filter's worker thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves values null and count 0; publishResults then shows no
				// suggestions.
				if (constraint != null) {
					JSONArray found = autocomplete(constraint.toString());
					results.values = found;
					results.count = found.length();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swapped on the UI thread, so the getters never see a half-filled array.
				predictions = results.values != null ? (JSONArray) results.values : new JSONArray();
				notifyDataSetChanged();
			}
		};
	}

	private JSONArray autocomplete(String input) {
		try {
			// The input is URL-encoded, e.g. "New York" becomes "New+York".
			final String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
					+ URLEncoder.encode(input, "utf8") + "&sensor=true&key=YOUR_PLACES_API_KEY";
			// A blocking request; BasicResponseHandler throws an IOException for a response status
			// of 300 or above, which the first catch logs.
			final String responseBody = new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
			return new JSONObject(responseBody).getJSONArray("predictions");
		} catch (IOException e) {
			Log.e("PlacesAutocomplete", e.toString());
		} catch (JSONException e) {
			Log.e("PlacesAutocomplete", "Error parsing data " + e.toString());
		}
		// Any failure yields an empty array, so the old suggestions are cleared rather than kept.
		return new JSONArray();
	}

}

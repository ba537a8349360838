package com.valnenia.weatherworld;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suggests place names as "Name, CC" for the typed text, from the weather service's city search.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

	public PlacesAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// Runs on the filter's own thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes the text "null" through String.valueOf.
				List<String> places = autocomplete(String.valueOf(constraint));
				FilterResults results = new FilterResults();
				results.values = places;
				results.count = places.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clearing first makes each result replace the earlier suggestions instead of
				// adding to them.
				clear();
				addAll((List<String>) results.values);
			}
		};
	}

	/**
	 * No reply, or one that cannot be read, gives no suggestions.
	 */
	private List<String> autocomplete(String input) {
		List<String> places = new ArrayList<String>();
		try {
			// Encoded so that spaces and commas survive in the query: "new york" goes as
			// "new+york".
			JSONObject json = RemoteFetch.get(getContext(), "find?type=like&q=" + URLEncoder.encode(input, "UTF-8"));
			// A null reply gives no suggestions instead of an exception.
			JSONArray list = json == null ? new JSONArray() : json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject place = list.getJSONObject(i);
				places.add(place.getString("name") + ", " + place.getJSONObject("sys").getString("country"));
			}
		} catch (Exception e) {
		}
		// A missing key partway through keeps the places read before it.
		return places;
	}
}

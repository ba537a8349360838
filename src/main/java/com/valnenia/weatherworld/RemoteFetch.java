package com.valnenia.weatherworld;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the current weather of a city from the weather service, in metric units.
 */
public class RemoteFetch {
	/**
	 * The city is inserted as given, unencoded. units=metric asks for degrees Celsius.
	 */
	private static final String WEATHER = "weather?q=%s&units=metric";

	/**
	 * The city goes into the address as given, so its spaces must already be %20. Returns null
	 * when the service does not answer with success.
	 */
	public static JSONObject getJSON(Context context, String city) {
		return get(context, String.format(WEATHER, city));
	}

	/**
	 * The service's base address: the string resource weather_service, or the default
	 * SharedPreferences value of the same name when one is set.
	 */
	static String address(Context context) {
		// Read on every call, so a changed preference applies to the next request.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("weather_service", context.getString(R.string.weather_service));
	}

	static JSONObject get(Context context, String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address(context) + path).openConnection();
			// Any other status, such as 404 for an unknown city, gives null without reading the
			// body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				json.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(json.toString());
		} catch (Exception e) {
			// Network, read and JSON errors all give null, the same as a failed status.
			return null;
		}
	}
}

package com.valnenia.weatherworld;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the daily forecast of a city from the weather service, in metric units. OneDayWeather
 * reads entries 2 to 5, so six days are asked for.
 */
public class RemoteFetchdays {
	/**
	 * cnt=6 gives entries 0 to 5, enough for index 5, the highest one read.
	 */
	private static final String FORECAST = "forecast/daily?q=%s&units=metric&cnt=6";

	public static JSONObject getJSON(Context context, String city) {
		return RemoteFetch.get(context, String.format(FORECAST, city));
	}
}

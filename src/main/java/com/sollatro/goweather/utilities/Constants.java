/*
 * Holds shared settings: OpenWeatherMap endpoints, the icon URL prefix, API key and project
 * strings, update intervals and the Volley retry values. The intervals are derived: 10 seconds
 * times 1000 gives UPDATE_INTERVAL of 10000 ms, and 3 seconds gives FASTEST_INTERVAL of 3000 ms.
 */
package com.sollatro.goweather.utilities;

public class Constants {

	public static final String OPEN_WEATHER_MAP_CURRENT_API = "http://api.openweathermap.org/data/2.5/weather?";
	public static final String OPEN_WEATHER_MAP_FORECAST_API = "http://api.openweathermap.org/data/2.5/forecast/daily?";
	/**
	 * WeatherServiceHead appends the icon code and ".png" to this prefix.
	 */
	public static final String OPEN_WEATHER_ICON_API = "http://openweathermap.org/img/w/";
	public static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
	public static final String API_KEY_BROWSER = "YOUR_BROWSER_API_KEY";
	public static final String PROJECT_ID = "YOUR_PROJECT_ID";

	private static final int MILLISECONDS_PER_SECOND = 1000;
	// Update frequency in seconds
	private static final int UPDATE_INTERVAL_IN_SECONDS = 10;
	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;
	// The fastest update frequency, in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 3;
	// A fast frequency ceiling in milliseconds
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

	// //////////RETRY-POLICY//////////////
	// Set DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT
	public static final int DEFAULT_TIMEOUT_MS = 2500;
	/**
	 * One retry; with a multiplier of 1, the retry's timeout grows from 2500 to 5000 ms.
	 */
	public static final int DEFAULT_MAX_RETRIES = 1;
	public static final int DEFAULT_BACKOFF_MULT = 1;

}

package com.sollatro.goweather.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;

/**
 * A wrapper around the "GoWeather" preferences file; every setter calls commit(), which writes to
 * disk synchronously on the calling thread.
 */
public class SharedPrefUtil {
	// Shared preferences file name
	private static String PREF_NAME = "GoWeather";

	/** All Shared Preferences Keys Declare Here. */
	// ***************************START******************************
	private static String PREF_CURRENT = "current", PREF_FORECAST = "forecast";
	private static String KEY_LAT = "latitude", KEY_LONG = "longitude";
	private static String KEY_CITY = "city", KEY_COUNTRY = "country";
	private static String KEY_SHORTCUT_STATUS = "shortcut_status", KEY_INTENT_STATUS = "intent_status";
	// *******************************END******************************

	/** Set Location. */
	public static void setLocation(Context context, float lat, float lng) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Both coordinates are written in a single commit, so a reader never sees a latitude
		// without its matching longitude.
		sharedPrefs.edit().putFloat(KEY_LAT, lat).putFloat(KEY_LONG, lng)
				.commit();
	}

	/** Get Location. */
	public static Location getLocation(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Created a Location with provider name;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// When nothing has been stored, this returns the location 0,0 rather than null.
		location.setLatitude(sharedPrefs.getFloat(KEY_LAT, 0));
		location.setLongitude(sharedPrefs.getFloat(KEY_LONG, 0));
		return location;
	}

	/** Returns current weather object **/
	public static String getCurrentData(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String object = sharedPrefs.getString(PREF_CURRENT, null);
		// An empty string counts the same as missing, so callers only need to check for null.
		if(object == null || TextUtils.isEmpty(object)) {
			object = null;
		}
		return object;
	}

	/** Set the current weather response */
	public static void setCurrentWeatherData(Context context, String json) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(PREF_CURRENT, json).commit();
	}

	/** Returns forecast weather object **/
	public static String getForecastWeatherData(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String object = sharedPrefs.getString(PREF_FORECAST, null);
		if(object == null || TextUtils.isEmpty(object)) {
			object = null;
		}
		return object;
	}

	/** Set the forecast weather response */
	public static void setForecastWeatherData(Context context, String json) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(PREF_FORECAST, json).commit();
	}

	/** Set the User's city value */
	public static void setCity(Context context, List<Address> addresses) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Only the first address is read, and line 0 is stored as the city; an empty list will
		// throw an exception.
		sharedPrefs.edit()
				.putString(KEY_CITY, addresses.get(0).getAddressLine(0))
				.commit();
	}

	/** Get the User's city value */
	public static String getCity(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sharedPrefs.getString(KEY_CITY, "");
	}

	/** Set the User's country value */
	public static void setCountry(Context context, List<Address> addresses) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Line 1 of the first address is stored as the country.
		sharedPrefs
				.edit()
				.putString(KEY_COUNTRY, addresses.get(0).getAddressLine(1))
				.commit();
	}

	/** Get the User's country value */
	public static String getCountry(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sharedPrefs.getString(KEY_COUNTRY, "");
	}
	
	/** Get the ShortCut Status value */
	public static boolean getShortCutStatus(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Defaults to false until the shortcut status is set.
		return sharedPrefs.getBoolean(KEY_SHORTCUT_STATUS, false);
	}
	
	/** Set the ShortCut Status value */
	public static void setShortCutStatus(Context context, boolean value) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(KEY_SHORTCUT_STATUS, value).commit();
	}
	
	/** Get the ShortCut Intent value */
	public static boolean getIntentStatus(Context context) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Unlike the shortcut status, this flag defaults to true when it has never been set.
		return sharedPrefs.getBoolean(KEY_INTENT_STATUS, true);
	}
	
	/** Set the ShortCut Intent value */
	public static void setIntentStatus(Context context, boolean value) {
		// Getting Shared Preferences reference with context
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(KEY_INTENT_STATUS, value).commit();
	}

}

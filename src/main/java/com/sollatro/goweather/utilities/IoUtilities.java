package com.sollatro.goweather.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

/**
 * Builds the weather API URLs from the stored location, and opens the store page and the share
 * sheet.
 */
public class IoUtilities {

	private static final String MARKET_URL = "market://details?id=";

	/** The current weather at the stored location, in metric units. */
	public static String makeCurrentWeatherURL(Context context) {
		return Constants.OPEN_WEATHER_MAP_CURRENT_API + locationQuery(context);
	}

	/** The daily forecast for 16 days at the stored location, in metric units. */
	public static String makeForecastWeatherURL(Context context) {
		return Constants.OPEN_WEATHER_MAP_FORECAST_API + locationQuery(context)
				+ "&cnt=16";
	}

	private static String locationQuery(Context context) {
		Location location = SharedPrefUtil.getLocation(context);
		return "lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
				+ "&units=metric&APPID=" + Constants.API_KEY;
	}

	/** True when the given service is among the running ones. */
	public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Opens the app's page in the store. */
	public static void rateUs(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL
				+ activity.getPackageName())));
	}

	/** Offers the app's store link to any app that takes text. */
	public static void shareApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "Go with GoWeather, the weather where you are: "
				+ MARKET_URL + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}
}

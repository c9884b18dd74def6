/*
 * On each broadcast, this receiver queues two Volley POST requests, one for current weather and
 * one for the forecast, both using the retry values from Constants. Each successful response is
 * stored as a raw JSON string through SharedPrefUtil. When the current-weather request finishes,
 * whether it succeeded or failed, the floating weather service is restarted if any current-weather
 * JSON is stored. openWeatherNotification reads the context field, which onReceive sets only after
 * both requests are queued.
 */
package com.sollatro.goweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollatro.goweather.network.AppController;
import com.sollatro.goweather.utilities.Constants;
import com.sollatro.goweather.utilities.IoUtilities;
import com.sollatro.goweather.utilities.SharedPrefUtil;

import org.json.JSONObject;

public class UpdateWeatherReceiver extends BroadcastReceiver {

	private static final String TAG = UpdateWeatherReceiver.class
			.getSimpleName();
	
	/**
	 * Set by onReceive and read by openWeatherNotification from inside the current-weather
	 * callbacks.
	 */
	private Context context;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		fetchCurrentWeather(context);
		fetchForecastWeather(context);
		// This is assigned after both requests are queued, and the Volley callbacks that need it
		// run later.
		this.context =  context;
	}

	private void fetchCurrentWeather(final Context context) {

		// JSON Request initialized
		JsonObjectRequest jsonObjectrequest = new JsonObjectRequest(
				Request.Method.POST, IoUtilities.makeCurrentWeatherURL(context),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, response.toString());
						SharedPrefUtil.setCurrentWeatherData(context,
								response.toString());
						if(SharedPrefUtil.getCurrentData(context) != null) {
							openWeatherNotification();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.getMessage() + ":Error On current Weather");
						// On failure, previously stored current data still drives the floating
						// window, so it shows the older weather rather than nothing.
						if(SharedPrefUtil.getCurrentData(context) != null) {
							openWeatherNotification();
						}
					}
				});

		// Timeout is 2500 ms with one retry and backoff multiplier 1; DefaultRetryPolicy adds
		// timeout times multiplier, so the retry waits 2500 + 2500 = 5000 ms.
		jsonObjectrequest.setRetryPolicy(new DefaultRetryPolicy(
				Constants.DEFAULT_TIMEOUT_MS, Constants.DEFAULT_MAX_RETRIES,
				Constants.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addRequestToQueue(jsonObjectrequest,
				"CurrentWeatherRequest");
	}

	/**
	 * Unlike the current request, the forecast callbacks never touch the floating window; a
	 * failure only logs and leaves the earlier forecast JSON in place.
	 */
	private void fetchForecastWeather(final Context context) {

		// JSON Request initialized
		JsonObjectRequest jsonObjectrequest = new JsonObjectRequest(
				Request.Method.POST, IoUtilities.makeForecastWeatherURL(context),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, response.toString());
						SharedPrefUtil.setForecastWeatherData(context,
								response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.getMessage() + ":Error On Forecast Weather");
					}
				});
		jsonObjectrequest.setRetryPolicy(new DefaultRetryPolicy(
				Constants.DEFAULT_TIMEOUT_MS, Constants.DEFAULT_MAX_RETRIES,
				Constants.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addRequestToQueue(jsonObjectrequest,
				"ForecastWeatherRequest");
	}
	
	
	// Restarts the floating weather window, or starts it if not running
	private void openWeatherNotification() {
		// A running service is stopped and started again because WeatherServiceHead reads the
		// stored JSON only in onCreate, and a plain start would not rebuild its window.
		if(IoUtilities.isServiceRunning(WeatherServiceHead.class, context)) {
			context.stopService(new Intent(context, WeatherServiceHead.class));
			context.startService(new Intent(context, WeatherServiceHead.class));
		} else {
			context.startService(new Intent(context, WeatherServiceHead.class));
		}
	}
}

package com.sollatro.goweather.splash;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sollatro.goweather.R;
import com.sollatro.goweather.receiver.DeviceBootReceiver;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sollatro.goweather.weather.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: stores where the device is, schedules the hourly update and opens the main screen.
 */
public class SplashScreenActivity extends Activity {

	private static final String TAG = SplashScreenActivity.class.getSimpleName();
	private static final long SPLASH_TIME_OUT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		storeLocation();
		// DeviceBootReceiver sets the alarm that fires UpdateWeatherReceiver every hour.
		sendBroadcast(new Intent(this, DeviceBootReceiver.class));
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	// Stores the last known location, and its city and country when the Geocoder finds them
	private void storeLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return;
		}
		SharedPrefUtil.setLocation(this, (float) location.getLatitude(),
				(float) location.getLongitude());
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			// setCity and setCountry read the first address, so an empty answer stores nothing.
			if (addresses != null && !addresses.isEmpty()) {
				SharedPrefUtil.setCity(this, addresses);
				SharedPrefUtil.setCountry(this, addresses);
			}
		} catch (IOException e) {
			Log.i(TAG, e.getMessage() + ":Error On Geocoder");
		}
	}
}

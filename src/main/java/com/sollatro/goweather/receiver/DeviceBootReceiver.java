package com.sollatro.goweather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reschedules the hourly weather update, because alarms set through AlarmManager are not kept
 * across a device restart.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWeatherUpdateReceiver(context);
	}

	// Starts the weather update receiver
	private void startWeatherUpdateReceiver(final Context context) {

		// Get an intent that will be executed from Broadcast Receiver
		Intent alarmIntent = new Intent(context, UpdateWeatherReceiver.class);
		// The fixed request code 12345 and FLAG_UPDATE_CURRENT make each call reuse and update one
		// PendingIntent, so repeated scheduling replaces the alarm instead of adding a second one.
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context,
				12345, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create System Alarm for running repeatedly to update weather
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Set DURATION
		long duration = AlarmManager.INTERVAL_HOUR;

		// The first run is due at once, and later runs come roughly every hour; the inexact timing
		// lets the system batch the wakeups, and RTC_WAKEUP wakes the device when it is asleep.
		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				duration, pendingAlarmIntent);
	}
}

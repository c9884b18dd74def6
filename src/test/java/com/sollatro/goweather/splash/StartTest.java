/*
 * Checks the launch path and the alarm. The package's launch intent must store the device's place
 * and address, schedule an hourly alarm, and after the splash delay open MainActivity with its two
 * titled pages. A second launch at a place with no address must keep the earlier city and country.
 * A boot broadcast on its own must schedule the hourly alarm aimed at UpdateWeatherReceiver. The
 * Geocoder shadow returns whatever Host.placeDevice set last.
 */
package com.sollatro.goweather.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.sollatro.goweather.Host;
import com.sollatro.goweather.R;
import com.sollatro.goweather.receiver.UpdateWeatherReceiver;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sollatro.goweather.weather.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowAddressGeocoder.class)
public class StartTest {

    /**
     * Returns the next scheduled alarm or null. It is used both to wait for scheduling and to read
     * the alarm's interval and target.
     */
    private static ShadowAlarmManager.ScheduledAlarm hourlyUpdate() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void startStoresThePlaceSchedulesTheUpdateAndOpensBothPages() throws Exception {
        Host.placeDevice(48.85, 2.35, "Paris", "France");
        Activity splash = Host.launch();
        // 48.85 is not exact as a float, so the stored value is compared with a 0.001 tolerance.
        assertEquals(48.85, SharedPrefUtil.getLocation(splash).getLatitude(), 0.001);
        assertEquals(2.35, SharedPrefUtil.getLocation(splash).getLongitude(), 0.001);
        assertEquals("Paris", SharedPrefUtil.getCity(splash));
        assertEquals("France", SharedPrefUtil.getCountry(splash));
        // Scheduling follows the broadcast that the splash screen sends, so the test waits for it
        // on the looper.
        Host.runUntil(() -> hourlyUpdate() != null);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourlyUpdate().getIntervalMs());

        // follow runs the looper past the splash screen's 2000 ms delay.
        Activity main = Host.follow(splash);
        assertTrue(main instanceof MainActivity);
        // The splash screen calls finish right after starting MainActivity.
        assertTrue(splash.isFinishing());
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("Current", pages.getPageTitle(0));
        assertEquals("Forecast", pages.getPageTitle(1));
    }

    @Test
    public void aPlaceWithoutAddressKeepsTheCityAndCountry() throws Exception {
        Host.placeDevice(48.85, 2.35, "Paris", "France");
        Host.launch();
        // With no city, the Geocoder returns an empty list. storeLocation then saves the new
        // coordinates but leaves the city and country from the first launch.
        Host.placeDevice(-33.87, 151.21, null, null);
        Activity splash = Host.launch();
        assertEquals(-33.87, SharedPrefUtil.getLocation(splash).getLatitude(), 0.001);
        assertEquals("Paris", SharedPrefUtil.getCity(splash));
        assertEquals("France", SharedPrefUtil.getCountry(splash));
    }

    @Test
    public void bootSchedulesTheHourlyUpdate() throws Exception {
        // No activity runs here, so the boot broadcast alone must lead to the alarm being
        // scheduled.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.runUntil(() -> hourlyUpdate() != null);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourlyUpdate().getIntervalMs());
        // The alarm's PendingIntent must target UpdateWeatherReceiver.
        assertEquals(UpdateWeatherReceiver.class.getName(),
                shadowOf(hourlyUpdate().operation).getSavedIntent().getComponent().getClassName());
    }
}

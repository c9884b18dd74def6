package com.sollatro.goweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import weatherapi.WeatherApiStub;

/**
 * The host's part that Robolectric leaves to its caller: the device's place, the weather API
 * stand-in behind the proxy settings, the launcher, and the main looper.
 */
public class Host {

    /** The addresses that every Geocoder that the app makes finds. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the weather API stand-in on a free loopback port and sends the app's requests there. */
    public static WeatherApiStub startWeatherApi() throws IOException {
        WeatherApiStub api = new WeatherApiStub();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
        return api;
    }

    /** Gives the device a last known location and the Geocoder its address (none when city is null). */
    public static void placeDevice(double latitude, double longitude, String city, String country) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ShadowAddressGeocoder.addresses = new ArrayList<>();
        if (city != null) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, city);
            address.setAddressLine(1, country);
            ShadowAddressGeocoder.addresses.add(address);
        }
    }

    /** Starts the app's launcher activity as Android's launcher would. */
    public static Activity launch() throws Exception {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the activity that the given one asked for last, once it has asked for one. */
    public static Activity follow(Activity from) throws Exception {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Runs the main looper, in 50 ms steps of its clock and of real time, until done or 15 s are over. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}

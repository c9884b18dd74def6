/*
 * Checks three rules of the app under Robolectric, with no network. The first is how the weather
 * URLs are built from the stored location. The second is what the stored settings hold by default,
 * and that an empty stored answer reads as missing. The third is which message VolleyErrorHelper
 * picks for each kind of Volley error.
 */
package com.sollatro.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollatro.goweather.network.VolleyErrorHelper;
import com.sollatro.goweather.utilities.Constants;
import com.sollatro.goweather.utilities.IoUtilities;
import com.sollatro.goweather.utilities.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = Host.app();

    @Test
    public void theUrlsCarryTheStoredLocationMetricUnitsAndSixteenDays() {
        SharedPrefUtil.setLocation(app, 12.5f, -7.25f);
        // 12.5 and -7.25 are exact as floats, so setLocation's float parameters lose nothing and
        // the query prints them unchanged.
        String query = "lat=12.5&lon=-7.25&units=metric&APPID=" + Constants.API_KEY;
        assertEquals(Constants.OPEN_WEATHER_MAP_CURRENT_API + query, IoUtilities.makeCurrentWeatherURL(app));
        assertEquals(Constants.OPEN_WEATHER_MAP_FORECAST_API + query + "&cnt=16", IoUtilities.makeForecastWeatherURL(app));
    }

    @Test
    public void storedSettingsHaveTheirDefaultsAndReadAnEmptyAnswerAsMissing() {
        // Nothing has been stored in this test's settings, so the location reads as 0, 0.
        assertEquals(0, SharedPrefUtil.getLocation(app).getLatitude(), 0);
        assertEquals(0, SharedPrefUtil.getLocation(app).getLongitude(), 0);
        assertFalse(SharedPrefUtil.getShortCutStatus(app));
        assertTrue(SharedPrefUtil.getIntentStatus(app));
        assertNull(SharedPrefUtil.getCurrentData(app));
        // Storing an empty answer must read back as null, the same as never having stored one.
        SharedPrefUtil.setCurrentWeatherData(app, "");
        SharedPrefUtil.setForecastWeatherData(app, "");
        assertNull(SharedPrefUtil.getCurrentData(app));
        assertNull(SharedPrefUtil.getForecastWeatherData(app));
    }

    @Test
    public void eachKindOfErrorHasItsMessage() {
        assertTrue(VolleyErrorHelper.getMessage(new TimeoutError(), app).contains("too long"));
        assertTrue(VolleyErrorHelper.getMessage(new NoConnectionError(), app).startsWith("No internet access"));
        // A JSON body yields its message field word for word.
        assertEquals("Invalid API key.", VolleyErrorHelper.getMessage(new ServerError(new NetworkResponse(401,
                "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes(), null, false)), app));
        // A body that isn't JSON makes the parse throw, so the message falls back to the status
        // code, here 502.
        assertTrue(VolleyErrorHelper.getMessage(new ServerError(new NetworkResponse(502,
                "Bad Gateway".getBytes(), null, false)), app).endsWith("error 502"));
        // A bare VolleyError has no networkResponse, so the generic message is chosen.
        assertTrue(VolleyErrorHelper.getMessage(new VolleyError(), app).startsWith("Something went wrong"));
    }
}

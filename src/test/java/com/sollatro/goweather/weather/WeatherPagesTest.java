/*
 * Robolectric tests that drive the two pager pages of the main weather screen, page 0 for current
 * weather and page 1 for the forecast, against a local WeatherApiStub. They check what each page
 * shows, what SharedPrefUtil caches, the menu actions, and how the pages behave offline or after a
 * failed or unusable answer. Each test gets a fresh stub in @Before, which also fixes the device
 * at 48.85, 2.35 named "Paris, France", and the stub is stopped in @After. open() sets the shared
 * `main` field, and the page, text, forecast and choose helpers all read from it, so open() must
 * run before any of them.
 */
package com.sollatro.goweather.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.sollatro.goweather.Host;
import com.sollatro.goweather.R;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import weatherapi.WeatherApiStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowAddressGeocoder.class)
public class WeatherPagesTest {

    private WeatherApiStub api;
    private Activity main;

    @Before
    public void startWeatherApi() throws Exception {
        api = Host.startWeatherApi();
        Host.placeDevice(48.85, 2.35, "Paris", "France");
    }

    @After
    public void stopWeatherApi() {
        api.stop();
    }

    // Opens the main screen and waits until neither page fetches any more
    private void open(Activity activity) throws Exception {
        main = activity;
        // This waits until every dialog shown so far is no longer showing, which the tests use as
        // the sign that fetching has ended. If no dialog was ever shown, noneMatch on the empty
        // stream is true and the wait ends at once.
        Host.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // If that page's fragment doesn't exist yet, findFragmentByTag gives null and getView
        // throws.
        return ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private ListView forecast() {
        return (ListView) page(1).findViewById(R.id.listForecast);
    }

    private void choose(int position, int menuItem) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(main).clickMenuItem(menuItem);
    }

    @Test
    public void currentPageShowsTheAnswerAndCachesIt() throws Exception {
        open(Host.follow(Host.launch()));
        // The expected values come from the cached raw JSON, not from fixed numbers, because the
        // stub computes them from the current time.
        JSONObject cached = new JSONObject(SharedPrefUtil.getCurrentData(main));
        JSONObject values = cached.getJSONObject("main");
        assertEquals(48.85, cached.getJSONObject("coord").getDouble("lat"), 0.001);
        assertEquals(cached.getJSONArray("weather").getJSONObject(0).getString("description").toUpperCase(Locale.US),
                text(0, R.id.txtWeatherDesc));
        assertEquals("Paris, France", text(0, R.id.txtLocation));
        // For example, a cached temp of 21.5 must read "21.50℃", and the Fahrenheit line must read
        // 21.5 * 1.8 + 32 = 70.7, shown as "/70.70F".
        assertEquals(String.format("%.2f\u2103", values.getDouble("temp")), text(0, R.id.txtTemp));
        assertEquals(String.format("/%.2fF", values.getDouble("temp") * 1.8 + 32), text(0, R.id.txtFtemp));
        assertEquals(String.format("%.2f\u2103", values.getDouble("temp_min")), text(0, R.id.tempMin));
        assertEquals(values.getInt("humidity") + "% (Humidity)", text(0, R.id.humidity));
        assertEquals(String.format("%.2fMps", cached.getJSONObject("wind").getDouble("speed")),
                text(0, R.id.windSpeed));
        assertEquals(cached.getJSONObject("clouds").getInt("all") + "M (Clouds)", text(0, R.id.visibility));
        // Only the suffix is checked, since the formatted time depends on the clock and the time
        // zone.
        assertTrue(text(0, R.id.sunset).endsWith("(Sunset Time)"));
    }

    @Test
    public void forecastPageShowsARowADayAndItsPlusButtonTogglesTheDetails() throws Exception {
        open(Host.follow(Host.launch()));
        JSONObject cached = new JSONObject(SharedPrefUtil.getForecastWeatherData(main));
        // The forecast label is the server's city name, which the stub builds from the
        // coordinates: 48.85, 2.35 gives "48.85N 2.35E".
        assertEquals("48.85N 2.35E", text(1, R.id.txtLocation));
        // The stub returns max(1, min(cnt, 16)) days, so 16 rows means the app asked for a cnt of
        // at least 16.
        assertEquals(16, forecast().getCount());
        // Row 15 is built straight from the adapter with no convertView, so it is the last day
        // even though it isn't on screen.
        View row = forecast().getAdapter().getView(15, null, forecast());
        assertEquals(String.format("%.2f\u2103", cached.getJSONArray("list").getJSONObject(15)
                .getJSONObject("temp").getDouble("night")), ((TextView) row.findViewById(R.id.tempNight)).getText());

        View details = row.findViewById(R.id.rlTmpDetails);
        View plus = row.findViewById(R.id.imgPlus);
        // Each click toggles the details: the first click shows them and sets the ic_plus_
        // background, the second hides them and restores ic_plus. getCreatedFromResId tells which
        // drawable resource was used.
        plus.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(R.drawable.ic_plus_, shadowOf(plus.getBackground()).getCreatedFromResId());
        plus.performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(R.drawable.ic_plus, shadowOf(plus.getBackground()).getCreatedFromResId());
    }

    @Test
    public void menuSpeaksRefreshesBothPagesAndOpensRateShareAndAbout() throws Exception {
        open(Host.follow(Host.launch()));
        choose(0, R.id.menu_speak);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken text carries the temperature as Java prints the double, so a cached temp of
        // 21.5 must start "Today temperature is 21.5".
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Today temperature is "
                + new JSONObject(SharedPrefUtil.getCurrentData(main)).getJSONObject("main").getDouble("temp")));

        // -33.5 and 151.25 are exact in binary floating point, so the later comparison can use a
        // delta of 0.
        SharedPrefUtil.setLocation(main, -33.5f, 151.25f);
        choose(0, R.id.menu_refresh);
        // open(main) keeps the same activity and only waits for the refresh's dialog to go down.
        open(main);
        assertEquals(-33.5, new JSONObject(SharedPrefUtil.getCurrentData(main)).getJSONObject("coord").getDouble("lat"), 0);
        choose(1, R.id.menu_refresh);
        open(main);
        // -33.5 becomes "33.50S" and 151.25 becomes "151.25E".
        assertEquals("33.50S 151.25E", text(1, R.id.txtLocation));

        choose(1, R.id.menu_settings);
        assertEquals("market://details?id=com.sollatro.goweather",
                shadowOf(main).getNextStartedActivity().getDataString());
        choose(1, R.id.menu_share);
        // The started intent is a chooser, so the send intent is read from its EXTRA_INTENT extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.sollatro.goweather"));
        choose(0, R.id.menu_AboutUs);
        Activity about = Host.follow(main);
        assertTrue(about instanceof AboutUsActivity);
    }

    @Test
    public void offlineEachPageShowsItsCacheAndTheSnackbarOpensWifiSettings() throws Exception {
        open(Host.follow(Host.launch()));
        String temp = text(0, R.id.txtTemp);
        api.stop();
        // With the server stopped and no active network, the freshly built activity below has only
        // the cache written by the first run to show.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(temp, text(0, R.id.txtTemp));
        assertEquals(16, forecast().getCount());
        for (int position = 0; position < 2; position++) {
            // The earlier snackbar is kept so the wait ends only when the refresh shows a new one,
            // on each of the two pages.
            Snackbar before = SnackbarManager.getCurrentSnackbar();
            choose(position, R.id.menu_refresh);
            Host.runUntil(() -> SnackbarManager.getCurrentSnackbar() != before);
            Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
            assertEquals("No internet access", snackbar.getText().toString());
            // sb__action is the snackbar library's action button, and tapping it must start the
            // Wi-Fi settings screen.
            snackbar.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void aFailedRequestShowsTheCacheAndTakesTheDialogDown() throws Exception {
        open(Host.follow(Host.launch()));
        String temp = text(0, R.id.txtTemp);
        String current = SharedPrefUtil.getCurrentData(main);
        String forecast = SharedPrefUtil.getForecastWeatherData(main);
        api.stop();
        // Connectivity is left as it is, so the app does try the request, which fails against the
        // stopped server with an empty cache.
        SharedPrefUtil.setCurrentWeatherData(main, "");
        SharedPrefUtil.setForecastWeatherData(main, "");
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // With nothing cached, the temperature field stays empty, and the dialog must still be
        // down.
        assertEquals("", text(0, R.id.txtTemp));

        // Restoring the cached strings while the server stays down shows that a failed request
        // falls back to whatever the cache holds.
        SharedPrefUtil.setCurrentWeatherData(main, current);
        SharedPrefUtil.setForecastWeatherData(main, forecast);
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(temp, text(0, R.id.txtTemp));
        assertEquals(16, forecast().getCount());
    }

    @Test
    public void anAnswerThatCannotBeShownTakesTheDialogDownKeepsTheCacheAndSpeaksNothing() throws Exception {
        open(Host.follow(Host.launch()));
        String current = SharedPrefUtil.getCurrentData(main);
        // Port 0 lets the system pick a free loopback port, and the declared length of 2 matches
        // the two bytes of "{}".
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        // Pointing the JVM's HTTP proxy port at this server makes the app's next request get "{}",
        // an answer that has none of the expected fields.
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
        empty.stop(0);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The unusable answer must leave the earlier cached current-weather JSON exactly as it
        // was.
        assertEquals(current, SharedPrefUtil.getCurrentData(main));
        choose(0, R.id.menu_speak);
        // A null last spoken text means the speak item said nothing at all.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}

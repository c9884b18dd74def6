/*
 * Checks the two background paths. After a boot broadcast, firing the hourly alarm must fetch the
 * current weather and the forecast from the local weather API, store both answers and start
 * WeatherServiceHead. That service's floating card must show the stored data, follow a drag, speak
 * a summary, and, when closed, stop itself and open the splash screen. The service's view, params
 * and tts fields are read by reflection under those names.
 */
package com.sollatro.goweather.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollatro.goweather.Host;
import com.sollatro.goweather.R;
import com.sollatro.goweather.splash.SplashScreenActivity;
import com.sollatro.goweather.utilities.SharedPrefUtil;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import weatherapi.WeatherApiStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Context app = Host.app();

    @Test
    public void theHourlyUpdateStoresBothAnswersAndStartsTheFloatingWindow() throws Exception {
        WeatherApiStub api = Host.startWeatherApi();
        // 40.75 and -74 are exact as floats, so the answer's coord.lat can be compared with 40.75
        // at zero tolerance.
        SharedPrefUtil.setLocation(app, 40.75f, -74f);
        // A boot broadcast leads to the hourly alarm being scheduled, as StartTest also checks.
        // The test waits for that alarm before firing it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Host.runUntil(() -> alarms.peekNextScheduledAlarm() != null);
        // Firing by hand sends the alarm's pending broadcast at once instead of after an hour.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Waits up to 15 s for the forecast to be stored and for some service to be started.
        Host.runUntil(() -> SharedPrefUtil.getForecastWeatherData(app) != null
                && shadowOf(Host.app()).peekNextStartedService() != null);
        api.stop();
        assertEquals(40.75, new JSONObject(SharedPrefUtil.getCurrentData(app)).getJSONObject("coord").getDouble("lat"), 0);
        // The forecast URL asks for cnt=16, so the stored answer's list must hold 16 days.
        assertEquals(16, new JSONObject(SharedPrefUtil.getForecastWeatherData(app)).getJSONArray("list").length());
        assertEquals(WeatherServiceHead.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theFloatingWindowShowsTheCardMovesSpeaksAndClosesIntoTheSplashScreen() {
        // A small current-weather answer: one condition, a temperature of 12.5 and a dt in
        // seconds.
        SharedPrefUtil.setCurrentWeatherData(app, "{\"weather\":[{\"description\":\"light rain\",\"icon\":\"10d\"}],"
                + "\"main\":{\"temp\":12.5},\"dt\":1700000000}");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Oslo");
        address.setAddressLine(1, "Norway");
        // Both setters read the first address of the list: its first line is taken as the city and
        // its second as the country, giving "Oslo, Norway".
        SharedPrefUtil.setCity(app, Collections.singletonList(address));
        SharedPrefUtil.setCountry(app, Collections.singletonList(address));
        // create() runs onCreate, which builds the card from the stored answer, city and country.
        WeatherServiceHead service = Robolectric.buildService(WeatherServiceHead.class).create().get();
        View card = ReflectionHelpers.getField(service, "view");
        assertEquals("LIGHT RAIN", ((TextView) card.findViewById(R.id.txtWeatherDesc)).getText().toString());
        assertEquals("Oslo, Norway", ((TextView) card.findViewById(R.id.txtLocation)).getText().toString());
        // The Celsius value shows two decimals. The Fahrenheit line is 12.5 * 9 / 5 + 32 = 54.50.
        assertEquals("12.50\u2103", ((TextView) card.findViewById(R.id.txtTemp)).getText().toString());
        assertEquals("/54.50F", ((TextView) card.findViewById(R.id.txtFtemp)).getText().toString());

        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The drag moves 60 to the right and 30 up from (100, 100), and the window's params must
        // end at x = 60 and y = -30.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 70, 0));
        WindowManager.LayoutParams params = ReflectionHelpers.getField(service, "params");
        assertEquals(60, params.x);
        assertEquals(-30, params.y);

        // The spoken text uses the raw 12.5 and the lower-case description, not the card's
        // formatted forms.
        card.findViewById(R.id.ImgVoice).performClick();
        TextToSpeech tts = ReflectionHelpers.getField(service, "tts");
        assertEquals("Today temperature is 12.5 celsius  and \n weather condition is light rain \n Go with Go weather",
                shadowOf(tts).getLastSpokenText());

        // Closing must stop the service itself and start the splash screen. The splash screen then
        // stores the place again, schedules the alarm and opens the main screen.
        card.findViewById(R.id.ImgCross).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}

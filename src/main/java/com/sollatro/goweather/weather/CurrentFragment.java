/*
 * Shows the current weather for the saved city. On every resume or refresh it checks connectivity,
 * then either posts a Volley request to a URL built by IoUtilities or falls back to JSON cached
 * through SharedPrefUtil. Both paths end in parseJsonFeed, which maps the JSON to CurrentPojo with
 * Gson, fills the views, caches the string and keeps the object for the speak menu item. The views
 * must be bound in onCreateView before any JSON is shown. A TextToSpeech engine, set to US English
 * once it reports ready, reads the last shown weather aloud, and onDestroy cancels pending
 * requests by tag and shuts the engine down.
 */
package com.sollatro.goweather.weather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollatro.goweather.R;
import com.sollatro.goweather.network.AppController;
import com.sollatro.goweather.network.NetworkUtils;
import com.sollatro.goweather.network.VolleyErrorHelper;
import com.sollatro.goweather.pojo.CurrentPojo;
import com.sollatro.goweather.utilities.Constants;
import com.sollatro.goweather.utilities.IoUtilities;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sollatro.goweather.view.CustomFonts;
import com.sollatro.goweather.view.CustomFontsBold;
import com.sollatro.goweather.view.FireToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The class is its own TextToSpeech.OnInitListener, so the engine's readiness callback is
 * onInit(int), which is separate from the private no-argument onInit that binds views.
 */
public class CurrentFragment extends Fragment implements TextToSpeech.OnInitListener {

    private static final String TAG = CurrentFragment.class.getSimpleName();
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Written only by parseJsonFeed after setCurrentWeather succeeds, and read only by
     * speakWeather.
     */
    private CurrentPojo currentPojo;
    private Gson gson;
    private TextToSpeech tts;
    private ImageView imgWeather;
    /**
     * All are re-bound by onInit on each onCreateView, so they always point into the current
     * rootView.
     */
    private CustomFontsBold txtWeatherDesc, txtLocation, txtTemp, txtFtemp, tempMin, tempMax, windSpeed, humidity,
            pressure, visibility, sunrise, sunset, windDeg;
    private AdView ads;
    private CustomFonts txtCuDate;

    public CurrentFragment() {
    }

    /**
     * The fragment takes no arguments, so no Bundle is attached.
     */
    public static CurrentFragment newInstance() {
        return new CurrentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_current, container, false);
        gson = new Gson();
        // TextToSpeech initializes asynchronously and reports back through onInit(int). Speaking
        // before that callback has no voice set up. One engine serves the fragment however often
        // its view is made again; onDestroy shuts it down.
        if (tts == null) {
            tts = new TextToSpeech(getActivity(), this);
        }
        // A new dialog is made with each view, tied to the current activity.
        progressDialog = new ProgressDialog(getActivity());
        onInit(); // Bind the views of rootView
        return rootView;
    }

    /**
     * Looks up the views of the layout
     */
    private void onInit() {
        imgWeather = (ImageView) rootView.findViewById(R.id.imgWeather);
        txtWeatherDesc = (CustomFontsBold) rootView.findViewById(R.id.txtWeatherDesc);
        txtLocation = (CustomFontsBold) rootView.findViewById(R.id.txtLocation);
        txtCuDate = (CustomFonts) rootView.findViewById(R.id.txtCuDate);
        txtTemp = (CustomFontsBold) rootView.findViewById(R.id.txtTemp);
        txtFtemp = (CustomFontsBold) rootView.findViewById(R.id.txtFtemp);
        ads = (AdView) rootView.findViewById(R.id.adView);
        tempMin = (CustomFontsBold) rootView.findViewById(R.id.tempMin);
        tempMax = (CustomFontsBold) rootView.findViewById(R.id.tempMax);
        windSpeed = (CustomFontsBold) rootView.findViewById(R.id.windSpeed);
        windDeg = (CustomFontsBold) rootView.findViewById(R.id.windDeg);
        humidity = (CustomFontsBold) rootView.findViewById(R.id.humidity);
        pressure = (CustomFontsBold) rootView.findViewById(R.id.pressure);
        visibility = (CustomFontsBold) rootView.findViewById(R.id.visibility);
        sunrise = (CustomFontsBold) rootView.findViewById(R.id.sunrise);
        sunset = (CustomFontsBold) rootView.findViewById(R.id.sunset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the Wi-Fi settings screen opened by the
        // offline snackbar fetches again.
        checkLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    // Initiating menu items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        // Each item is forced visible, whatever visibility the menu resource gives it.
        menu.findItem(R.id.menu_refresh).setVisible(true);
        menu.findItem(R.id.menu_speak).setVisible(true);
        menu.findItem(R.id.menu_settings).setVisible(true);
        menu.findItem(R.id.menu_AboutUs).setVisible(true);
        menu.findItem(R.id.menu_share).setVisible(true);
    }

    // menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_speak:
                speakWeather();
                break;
            case R.id.menu_refresh:
                checkLocation();
                break;
            case R.id.menu_settings:
                // The menu_settings item hands off to IoUtilities.rateUs.
                IoUtilities.rateUs(getActivity());
                break;
            case R.id.menu_share:
                IoUtilities.shareApp(getActivity());
                break;
            case R.id.menu_AboutUs:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            default:
                break;
        }
        // Returning true for every id, unknown ones included, marks the selection as handled here.
        return true;
    }

    /**
     * For fetching current whether
     */
    private void fetchCurrentWeather() {
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(
                "Please wait while fetching current weather");
        // Since the dialog can't be cancelled by the user, it stays up until a listener or
        // setCurrentWeather dismisses it.
        progressDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Method.POST, IoUtilities
                .makeCurrentWeatherURL(getActivity()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        // The response is turned back into a string so live and cached data take
                        // the same parse path.
                        parseJsonFeed(response.toString());
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.getMessage() + ":Error On current Weather");
                VolleyErrorHelper.getMessage(error, getActivity());
                // On any request failure the last cached JSON, if one exists, is shown instead.
                if (SharedPrefUtil.getCurrentData(getActivity()) != null) {
                    parseJsonFeed(SharedPrefUtil.getCurrentData(getActivity()));
                }
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.DEFAULT_TIMEOUT_MS, Constants.DEFAULT_MAX_RETRIES,
                Constants.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance()
                .addRequestToQueue(jsonObjectRequest, "CurrentWeatherRequest");
    }

    /**
     * Parses the weather JSON, caches it and displays it
     *
     * @param jsonObject
     */
    private void parseJsonFeed(String jsonObject) {
        try {
            // Any exception here or in setCurrentWeather, such as malformed JSON or a missing
            // nested object, lands in the catch block and skips the caching below.
            CurrentPojo pojo = gson.fromJson(jsonObject, CurrentPojo.class);
            Log.i("#####" + TAG + "#####", pojo.toString());
            // The JSON is cached, and kept for speaking, only once it has been displayed, so a
            // payload that parses but fails in setCurrentWeather never replaces the last good one.
            setCurrentWeather(pojo);
            SharedPrefUtil.setCurrentWeatherData(getActivity(), jsonObject);
            currentPojo = pojo;
        } catch (Exception e) {
            // Concatenating with an empty string turns a null message into the text "null" rather
            // than throwing.
            FireToast.customSnackbar(getActivity(), "" + e.getMessage(), "Ok");
        }
    }

    /**
     * For displaying current weather
     *
     * @param currentPojo
     */
    private void setCurrentWeather(CurrentPojo currentPojo) {
        // The icon URL is the base constant plus the first weather entry's icon code plus ".png";
        // an empty weather list throws here and is caught by parseJsonFeed. The image arrives
        // asynchronously, and on error the previous bitmap stays.
        AppController.getInstance().getImageLoader().get(
                Constants.OPEN_WEATHER_ICON_API + currentPojo.getWeather().get(0).getIcon() + ".png",
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            imgWeather.setImageBitmap(response.getBitmap());
                        }
                    }
                });
        // Locale.US keeps the upper-casing independent of the device language.
        txtWeatherDesc.setText(currentPojo.getWeather().get(0).getDescription().toUpperCase(Locale.US));
        // City and country come from preferences, not from the response.
        txtLocation.setText(SharedPrefUtil.getCity(getActivity()) + ", " + SharedPrefUtil.getCountry(getActivity()));
        DateFormat df = DateFormat.getDateTimeInstance();
        // dt is in seconds; multiplying by the long 1000L gives milliseconds without int overflow,
        // since for example 1,500,000,000 seconds times 1000 is far beyond the int range.
        String updatedOn = df.format(new Date(currentPojo.getDt() * 1000L));
        txtCuDate.setText("  " + updatedOn);
        // The value is printed as Celsius with two decimals in the default locale, for example
        // 21.456 becomes "21.46" followed by the Celsius sign.
        txtTemp.setText(String.format("%.2f", currentPojo.getMain().getTemp()) + "\u2103");
        // Fahrenheit is 9/5 times Celsius plus 32, using doubles so 9/5 isn't truncated to 1; 20
        // gives "/68.00F".
        txtFtemp.setText("/" + String.format("%.2f", 9.0 / 5.0 * currentPojo.getMain().getTemp() + 32) + "F");
        tempMin.setText(String.format("%.2f", currentPojo.getMain().getTemp_min()) + "\u2103");
        tempMax.setText("/" + String.format("%.2f", currentPojo.getMain().getTemp_max()) + "\u2103" + " (Min Temp/Max Temp)");
        windSpeed.setText(String.format("%.2f", currentPojo.getWind().getSpeed()) + "Mps");
        windDeg.setText("/" + String.format("%.2f", currentPojo.getWind().getDeg()) + "\u00B0" + " (Wind speed/Degree)");
        // Humidity is printed as is, with no rounding.
        humidity.setText(String.valueOf(currentPojo.getMain().getHumidity()) + "% (Humidity)");
        pressure.setText(String.format("%.2f", currentPojo.getMain().getPressure()) + "HPa (Pressure)");
        visibility.setText(String.valueOf(currentPojo.getClouds().getAll()) + "M (Clouds)");
        // Sunrise and sunset are also seconds and use the same date-time formatter as the update
        // time.
        sunrise.setText(df.format(new Date(currentPojo.getSys().getSunrise() * 1000L)) + "  (Sunrise Time)");
        sunset.setText(df.format(new Date(currentPojo.getSys().getSunset() * 1000L)) + "  (Sunset Time)");

        // The non-cancelable dialog shown in fetchCurrentWeather is dismissed here, and again by
        // the request's listeners, so an answer that can't be shown or a failed request takes it
        // down too.
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering a response to this destroyed fragment.
        AppController.getInstance().getRequestQueue().cancelAll("CurrentWeatherRequest");
        if (tts != null) {
            // stop drops any speech in progress before shutdown releases the engine.
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Initiation for Text-To-Speech
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // An unsupported or missing language is only logged; speakWeather still calls speak
            // later.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Fetches the weather when online, otherwise shows the cached data
     */
    private void checkLocation() {
        // When online the screen keeps its current values until the response arrives, since the
        // cache is not shown first on this path.
        if (NetworkUtils.isNetworkConnectionOn(getActivity())) {
            fetchCurrentWeather();
            // Ads are requested only on the online path.
            setAds();
        } else {
            // Offline, the cached JSON is shown first and the snackbar offers the Wi-Fi settings
            // screen.
            if (SharedPrefUtil.getCurrentData(getActivity()) != null) {
                parseJsonFeed(SharedPrefUtil.getCurrentData(getActivity()));
            }
            FireToast.customSnackbarWithListner(getActivity(), "No internet access", "Settings",
                    new ActionClickListener() {
                        @Override
                        public void onActionClicked(
                                Snackbar snackbar) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        }
    }

    /**
     * Reads the current weather aloud
     */
    private void speakWeather() {
        // currentPojo stays null until a response or cached JSON has been displayed. Until then
        // the speak menu item does nothing.
        if (currentPojo != null) {
            // The temperature is the raw double, spoken without the two-decimal formatting used on
            // screen.
            String text = "Today temperature is " + currentPojo.getMain().getTemp()
                    + " celsius  and \n weather condition is " + currentPojo.getWeather().get(0).getDescription()
                    + " \n Go with Go weather";
            tts.setPitch(-1);
            tts.setSpeechRate(-1);
            // QUEUE_FLUSH drops anything still queued, so a second tap restarts the sentence
            // rather than repeating it after the first.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * For showing Ads
     */
    private void setAds() {
        AdRequest request = new AdRequest.Builder().build();
        // The ad view is made visible only in onAdLoaded, so a failed load leaves it as the layout
        // sets it.
        ads.loadAd(request);
        ads.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ads.setVisibility(View.VISIBLE);
            }
        });
    }

}

/*
 * Shows a multi-day weather forecast as a list whose rows expand to show more detail. Each resume
 * or refresh goes through checkLocation. If the network is on, it posts a Volley request. If not,
 * it replays the JSON cached by SharedPrefUtil. Both paths end in parseJsonFeed, which
 * deserializes with Gson, re-caches the text and builds a new ServicesAdapter through
 * setForecastWeather. The dialog, Gson and views are created in onCreateView, before onResume can
 * start a fetch, and every request carries a tag so onDestroy can cancel the ones still queued.
 */
package com.sollatro.goweather.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollatro.goweather.R;
import com.sollatro.goweather.network.AppController;
import com.sollatro.goweather.network.NetworkUtils;
import com.sollatro.goweather.network.NetworkUtilsReceiver;
import com.sollatro.goweather.network.VolleyErrorHelper;
import com.sollatro.goweather.pojo.Forecast16Pojo;
import com.sollatro.goweather.utilities.Constants;
import com.sollatro.goweather.utilities.IoUtilities;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sollatro.goweather.view.CustomFonts;
import com.sollatro.goweather.view.CustomFontsBold;
import com.sollatro.goweather.view.FireToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ForecastFragment extends Fragment {

    private static final String TAG = ForecastFragment.class.getSimpleName();

    /**
     * Holds the inflated layout; onInit finds every view through it, so it must be set before
     * onInit runs.
     */
    private View rootView;


    /**
     * Shared by the fetch and parse paths; it is created in onCreateView, so checkLocation must
     * not run before that.
     */
    private ProgressDialog progressDialog;

    private NetworkUtilsReceiver networkUtilsReceiver;

    private Gson gson;

    /**
     * Overwritten by each successful parse, whether the JSON came from the network or from the
     * cache.
     */
    private Forecast16Pojo forecast16Pojo;
    private ListView listView;
    /**
     * A new adapter replaces this one on each parse instead of the old one being updated.
     */
    private ServicesAdapter servicesAdapter;

    private AdView adsTop;
    /**
     * Built in code rather than found in the layout, and added to the list as a footer only after
     * an ad loads.
     */
    private AdView adsBottom;
    private CustomFonts txtLocation;

    public static ForecastFragment newInstance() {
        return new ForecastFragment();
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ForecastFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_forecast, container, false);

        gson = new Gson();
        progressDialog = new ProgressDialog(getActivity());


        onInit();

        return rootView;

    }

    private void onInit() {

        adsTop = (AdView) rootView.findViewById(R.id.adViewTop); //Admob
        txtLocation = (CustomFonts) rootView.findViewById(R.id.txtLocation);
        listView= (ListView) rootView.findViewById(R.id.listForecast);
        // Runs after listView is assigned because the bottom ad's listener adds a footer to it.
        setAds();



    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen fetches again or reloads the cache
        // each time.
        checkLocation();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_main_, menu);

        menu.findItem(R.id.menu_refresh).setVisible(true);

        menu.findItem(R.id.menu_settings).setVisible(true);

        menu.findItem(R.id.menu_AboutUs).setVisible(true);

        menu.findItem(R.id.menu_share).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_refresh:
                checkLocation();
                break;
            case R.id.menu_settings:
                // The item with id menu_settings runs the rate-us action from IoUtilities.
                IoUtilities.rateUs(getActivity());
                break;
            case R.id.menu_share:
                IoUtilities.shareApp(getActivity());
                break;
            case R.id.menu_AboutUs:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;

        }
        // Returns true for every id, including ones not handled above, so each selection is
        // reported as consumed.
        return true;
    }




    private void fetchForecastWeather() {
        // The dialog cannot be cancelled by the user, so both listeners dismiss it once the answer
        // or the error has been handled.
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait while fetching forecast");
        progressDialog.show();

        // Volley delivers both listeners on the main thread, so they can touch the dialog and
        // views directly.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                IoUtilities.makeForecastWeatherURL(getActivity()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.i(TAG, response.toString());
                // The response is turned back into text so fresh and cached data share one path,
                // and parseJsonFeed stores that text as the new cache.
                parseJsonFeed(response.toString());
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.getMessage() + ":Error On Forecast Weather");
                VolleyErrorHelper.getMessage(error, getActivity());
                // On a network error the last cached JSON is shown instead, if any.
                if(SharedPrefUtil.getForecastWeatherData(getActivity())!=null){
                    parseJsonFeed(SharedPrefUtil.getForecastWeatherData(getActivity()));
                }
                progressDialog.dismiss();
            }
        });
        // Uses the app's timeout from Constants with Volley's default retry count and backoff
        // multiplier, so a retried attempt waits longer than the first.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag must match the string passed to cancelAll in onDestroy.
        AppController.getInstance().addRequestToQueue(request, "ForecastWeatherRequest");


    }

    private void parseJsonFeed(String jsonObject) {
        try {
            // Malformed JSON makes Gson throw, which the catch below reports; the cache is then
            // left unchanged because the write comes after.
            forecast16Pojo = gson.fromJson(jsonObject, Forecast16Pojo.class);
            Log.i("#####" + TAG + "#####", forecast16Pojo.toString());
            // Written only after parsing and logging succeed, so text that failed to parse never
            // replaces the cache.
            SharedPrefUtil.setForecastWeatherData(getActivity(), jsonObject);
            setForecastWeather(forecast16Pojo);
        } catch (Exception ex) {
            // Prefixing with an empty string turns a null exception message into the text "null"
            // rather than passing null.
            FireToast.customSnackbar(getActivity(), "" + ex.getMessage(), "Ok");
        }
    }

    private void setForecastWeather(Forecast16Pojo forecast16Pojo) {


        try {

            // The city name appears both in the header and in each adapter row's context.
            txtLocation.setText(forecast16Pojo.getCity().getName());


            java.util.List<com.sollatro.goweather.pojo.List> lists=forecast16Pojo.getList();
            // creating ServicesAdapter
            servicesAdapter=new ServicesAdapter(lists, getActivity(),forecast16Pojo.getCity().getName());
            listView.setAdapter(servicesAdapter);
            servicesAdapter.notifyDataSetChanged();

            // The offline path reaches this without ever showing the dialog; dismissing a dialog
            // that is not shown has no effect.
            progressDialog.dismiss();


        } catch (Exception e) {

            FireToast.customSnackbar(getActivity(), "" + e.getMessage(), "Ok");

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops delivery to the listeners, so no pending response touches this
        // fragment after it is destroyed.
        AppController.getInstance().getRequestQueue().cancelAll("ForecastWeatherRequest");
    }


    private void checkLocation() {

        if (NetworkUtils.isNetworkConnectionOn(getActivity())) {
            fetchForecastWeather();

        } else {

            // Null means nothing has been cached yet; in that case the list keeps whatever it
            // showed before.
            if(SharedPrefUtil.getForecastWeatherData(getActivity())!=null){
                parseJsonFeed(SharedPrefUtil.getForecastWeatherData(getActivity()));
            }


            // The snackbar appears even when cached data was just shown; its action opens the
            // system Wi-Fi settings.
            FireToast.customSnackbarWithListner(getActivity(), "No internet access", "Settings", new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                }
            });
        }


    }


    private void setAds() {
        adsTop.loadAd(new AdRequest.Builder().build());

        adsTop.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The top banner becomes visible only once an ad has loaded.
                adsTop.setVisibility(View.VISIBLE);
            }
        });


        // Because this view is created in code, its unit id and size must be set before loadAd is
        // called.
        adsBottom = new AdView(getActivity());
        adsBottom.setAdUnitId(getResources().getString(R.string.forecast_fragment_banner_bottom));
        // LARGE_BANNER is the 320x100 dp size.
        adsBottom.setAdSize(AdSize.LARGE_BANNER);


        adsBottom.loadAd(new AdRequest.Builder().build());
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The footer is added only once an ad has actually loaded, so the list gets no
                // empty footer when no ad arrives; a refreshed ad loads into the same footer.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(adsBottom);
                }
                adsBottom.setVisibility(View.VISIBLE);
            }
        });

    }


    // Adapter showing one row per forecast day

    public class ServicesAdapter extends BaseAdapter {

        /**
         * Used only to get the layout inflater service on the first getView call.
         */
        private Activity activity;
        private List<com.sollatro.goweather.pojo.List> lists;
        private String location;
        /**
         * Fetched lazily on the first getView call and reused for all later rows.
         */
        private LayoutInflater layoutInflater = null;


        public ServicesAdapter(List<com.sollatro.goweather.pojo.List> lists, Activity activity, String location) {
            this.lists = lists;
            this.activity = activity;
            this.location = location;

        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if (layoutInflater == null)
                layoutInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused; a new one is inflated only when none is given.
            if (convertView == null)
                vi = layoutInflater.inflate(R.layout.forecast_item, null);

            // Views are looked up on every call, because no holder is kept on the row.
            final CustomFontsBold txDate = (CustomFontsBold) vi.findViewById(R.id.txDate);
            final CustomFontsBold txtWeatherDesc = (CustomFontsBold) vi.findViewById(R.id.txtWeatherDesc);
            final CustomFonts tempday = (CustomFonts) vi.findViewById(R.id.tempday);
            final CustomFonts tempNight = (CustomFonts) vi.findViewById(R.id.tempNight);
            final CustomFonts tempMin = (CustomFonts) vi.findViewById(R.id.tempMin);
            final CustomFonts tempMax = (CustomFonts) vi.findViewById(R.id.tempMax);
            final CustomFonts tempMor = (CustomFonts) vi.findViewById(R.id.tempMor);
            final CustomFonts tempEvn = (CustomFonts) vi.findViewById(R.id.tempEvn);
            final CustomFonts tempPre = (CustomFonts) vi.findViewById(R.id.tempPre);
            final CustomFonts tempHum = (CustomFonts) vi.findViewById(R.id.tempHum);
            final ImageView imgWeather = (ImageView) vi.findViewById(R.id.imgWeather);
            final ImageButton imgPlus = (ImageButton) vi.findViewById(R.id.imgPlus);

            final RelativeLayout rlTmpDetails = (RelativeLayout) vi.findViewById(R.id.rlTmpDetails);
            // A recycled row may come expanded from another day, so every row starts collapsed.
            rlTmpDetails.setVisibility(View.GONE);
            imgPlus.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_plus));

            com.sollatro.goweather.pojo.List item = lists.get(position);
            // Only the first weather entry of a day is used; its icon code is appended to the icon
            // base URL with a .png suffix.
            AppController.getInstance().getImageLoader().get(Constants.OPEN_WEATHER_ICON_API + item.getWeather().get(0).getIcon() + ".png", new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call this immediately with a null bitmap while the
                    // download is pending, then call it again with the image.
                    if (response.getBitmap() != null) {
                        //Load success
                        imgWeather.setImageBitmap(response.getBitmap());

                    }
                }
            });


            // Formats date and time in the device's default locale and style.
            DateFormat df = DateFormat.getDateTimeInstance();
            // The timestamp is in seconds; multiplying by 1000L keeps the arithmetic in long. For
            // example, 1,500,000,000 × 1000 would overflow an int.
            String updatedOn = df.format(new Date(item.getDt() * 1000L));
            txDate.setText(updatedOn);

            if (!TextUtils.isEmpty(item.getWeather().get(0).getDescription())) {
                // Locale.US keeps upper-casing independent of the device locale, since some
                // locales map letters such as i differently.
                txtWeatherDesc.setText(item.getWeather().get(0).getDescription().toUpperCase(Locale.US));

            } else {
                txtWeatherDesc.setText("Not available");
            }

            // Two decimals, so 21.456 becomes "21.46" followed by the Celsius sign; String.format
            // uses the default locale, so the separator may be a comma.
            tempday.setText(String.format("%.2f", item.getTemp().getDay()) + "\u2103");
            tempNight.setText(String.format("%.2f", item.getTemp().getNight()) + "\u2103");
            tempMax.setText(String.format("%.2f", item.getTemp().getMax()) + "\u2103");
            tempMin.setText(String.format("%.2f", item.getTemp().getMin()) + "\u2103");
            tempMor.setText(String.format("%.2f", item.getTemp().getMorn()) + "\u2103");
            tempEvn.setText(String.format("%.2f", item.getTemp().getEve()) + "\u2103");
            // Humidity is shown as-is with a percent sign, with no rounding.
            tempHum.setText(String.valueOf(item.getHumidity()) + "%");
            // Pressure is rounded to two decimals and given the hPa suffix.
            tempPre.setText(String.format("%.2f", item.getPressure())+ "Hpa");



            // The listener captures this row's views, so it toggles only the details panel of the
            // row it was set on.
            imgPlus.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Only GONE and VISIBLE are ever set on the panel, so each click switches
                   // between them and swaps the plus icon to match.
                   if(rlTmpDetails.getVisibility()==View.GONE){
                       rlTmpDetails.setVisibility(View.VISIBLE);
                       imgPlus.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_plus_));

                   }else if(rlTmpDetails.getVisibility()==View.VISIBLE){
                       rlTmpDetails.setVisibility(View.GONE);
                       imgPlus.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_plus));
                   }
               }
           });



            return vi;
        }



    }





}

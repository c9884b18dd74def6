/*
 * Runs the whole app under Robolectric with native graphics, and prints what each page shows.
 * Host.follow runs the looper past the splash screen's delay into MainActivity. A single wait then
 * covers both pages' loads, because with two pages the pager builds both fragments. Each page is
 * selected in turn, laid out, printed as text and drawn to a PNG.
 */
package com.sollatro.goweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiStub;

/**
 * Starts the app in its host here, Robolectric: the weather API stand-in, the device at the place
 * that -Dlatitude, -Dlongitude, -Dcity and -Dcountry give, the launcher's start, then each page's
 * text on the console and its screenshot in target/. Not a test: the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowAddressGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first, so the proxy properties send the app's requests to it before any request
        // is made.
        WeatherApiStub api = Host.startWeatherApi();
        Host.placeDevice(Double.parseDouble(System.getProperty("latitude", "51.5074")),
                Double.parseDouble(System.getProperty("longitude", "-0.1278")),
                System.getProperty("city", "London"), System.getProperty("country", "United Kingdom"));
        // launch returns the splash screen; follow waits until that screen has asked for
        // MainActivity, then starts it.
        View main = Host.follow(Host.launch()).getWindow().getDecorView();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ListView forecast = (ListView) main.findViewById(R.id.listForecast);
        TextView temp = (TextView) main.findViewById(R.id.txtTemp);
        ImageView icon = (ImageView) main.findViewById(R.id.imgWeather);
        // Waits for the current temperature, at least one forecast row and the icon from the image
        // loader, up to runUntil's 15 s. If the time runs out, no error is raised and whatever has
        // loaded is printed.
        Host.runUntil(() -> temp.length() > 0 && forecast.getCount() > 0 && icon.getDrawable() != null);
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page, false);
            // Selecting a page asks for a new layout. Waiting until none is pending makes the
            // drawing show the chosen page.
            Host.runUntil(() -> !main.isLayoutRequested());
            String title = pager.getAdapter().getPageTitle(page).toString();
            System.out.println("== " + title + " ==");
            List<String> shown = new ArrayList<>();
            // texts skips ListViews, so on the forecast page the rows are printed one per line
            // below.
            texts(pager.getChildAt(page + 1), shown);
            shown.forEach(System.out::println);
            // Runs only on page 1. Each row comes straight from the adapter with no view to reuse,
            // and its texts are joined with " | ".
            for (int row = 0; page == 1 && row < forecast.getCount(); row++) {
                List<String> line = new ArrayList<>();
                texts(forecast.getAdapter().getView(row, null, forecast), line);
                System.out.println(String.join(" | ", line));
            }
            // Sized to the whole window's decor view, so the image holds everything on screen, not
            // just the page.
            Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
            main.draw(new Canvas(bitmap));
            // The name is the lower-cased title, so the files are current.png and forecast.png.
            // target/ must already exist, because FileOutputStream makes no directories.
            try (OutputStream out = new FileOutputStream("target/" + title.toLowerCase() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        api.stop();
    }

    // Collects the shown texts of a view, a list's rows aside
    private static void texts(View view, List<String> out) {
        // Hidden views add nothing, and neither do their children. ListViews are left to the
        // caller, which reads their rows through the adapter.
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
            return;
        }
        // Empty TextViews are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, so the texts come out in the order of the view tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

/*
 * A screen that only inflates its layout. It holds no state or logic beyond setting that view.
 */
package com.sollatro.goweather.weather;

import android.app.Activity;
import android.os.Bundle;

import com.sollatro.goweather.R;

/**
 * The app's name and what it does.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}

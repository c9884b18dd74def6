/*
 * Sets up the main screen's pager. The adapter hands out the current-weather fragment at position
 * 0 and the forecast fragment at any other position, and it takes both the titles and the page
 * count from TITLES.
 */
package com.sollatro.goweather.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.sollatro.goweather.R;

/**
 * The main screen: two pages, the current weather and the forecast.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Its length sets the page count. A third title would add a page that getItem also fills with
     * a ForecastFragment.
     */
    private static final String[] TITLES = {"Current", "Forecast"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for a position whose fragment the fragment
        // manager does not already hold.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? CurrentFragment.newInstance() : ForecastFragment.newInstance();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}

/*
 * A TextView that, when a layout inflates it with attributes, loads the bold DejaVu Sans face from
 * the app's assets and applies it.
 */
package com.sollatro.goweather.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold typeface.
 */
public class CustomFontsBold extends TextView {

	public CustomFontsBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf"));
	}
}

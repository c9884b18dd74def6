/*
 * Shows a draggable overlay window with the stored current weather, built once when the service is
 * created. onCreate parses the current-weather JSON from SharedPrefUtil with Gson, setWindow
 * inflates and fills the view, and the view is then added to the WindowManager at the top-left
 * corner. Dragging moves the window by updating the shared layout params. The speaker icon reads
 * the weather aloud through TextToSpeech, and the cross icon stops the service and opens the
 * splash screen. onDestroy removes the overlay and shuts down the speech engine.
 */
package com.sollatro.goweather.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.sollatro.goweather.R;
import com.sollatro.goweather.network.AppController;
import com.sollatro.goweather.pojo.CurrentPojo;
import com.sollatro.goweather.splash.SplashScreenActivity;
import com.sollatro.goweather.utilities.Constants;
import com.sollatro.goweather.utilities.SharedPrefUtil;
import com.sollatro.goweather.view.CustomFonts;
import com.sollatro.goweather.view.CustomFontsBold;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnInitListener so the TextToSpeech engine created in onCreate reports its setup
 * result through onInit.
 */
public class WeatherServiceHead extends Service implements
		TextToSpeech.OnInitListener {

	private ImageView imgWeather, ImgVoice, ImgCross;

	private CustomFontsBold txtWeatherDesc, txtLocation, txtTemp, txtFtemp;
	private CustomFonts txtCuDate;
	private LayoutInflater layoutInflater;
	private WindowManager windowManager;
	/**
	 * Shared by onCreate and the touch listener; x and y are the overlay's offset from the
	 * top-left corner.
	 */
	private WindowManager.LayoutParams params;
	private TextToSpeech tts;

	private Gson gson;
	/**
	 * Parsed once in onCreate; speakWeather reads the same object, so spoken values match the ones
	 * shown.
	 */
	private CurrentPojo currentPojo;
	private View view;

	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so binding yields no interface; the receiver drives this service with
		// startService and stopService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
		gson = new Gson();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		tts = new TextToSpeech(this, this);
		// UpdateWeatherReceiver starts this service only after getCurrentData returns non-null, so
		// there is JSON to parse here.
		currentPojo = gson.fromJson(SharedPrefUtil.getCurrentData(this),
				CurrentPojo.class);

		// This must run before addView, because setWindow creates the view that is added.
		setWindow(currentPojo);

		params = new WindowManager.LayoutParams(
				// Shrink the window to wrap the content rather than filling
				// the screen
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				// Display it on top of other application windows
				WindowManager.LayoutParams.TYPE_PHONE,
				// Don't let it grab the input focus
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				// Make the underlying application window visible
				PixelFormat.TRANSLUCENT);


		// With TOP|LEFT gravity, x and y count from the top-left corner, which the drag code
		// changes directly.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		windowManager.addView(view, params);

		view.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Remember the initial position.
					initialX = params.x;
					initialY = params.y;

					// Get the touch location.
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// The up event is consumed and simply ends the drag, leaving the window where
					// it was last moved.
					return true;
				case MotionEvent.ACTION_MOVE:
					// Calculate the X and Y coordinates of the view.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);

					// Update the layout with new X & Y coordinate.
					windowManager.updateViewLayout(view, params);
					return true;
				}
				// Other actions, such as cancel, are not consumed.
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is null only if setWindow never finished, so nothing was added to remove.
		if (view != null) {
			windowManager.removeView(view);
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	private void setWindow(CurrentPojo currentPojo) {
		// The inflater is fetched once and reused on later calls.
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		// Inflate the head view using the LayoutInflater Since it is
		// an extension of the service class
		view = layoutInflater.inflate(R.layout.forecast_window, null);
		imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
		ImgVoice = (ImageView) view.findViewById(R.id.ImgVoice);
		ImgCross = (ImageView) view.findViewById(R.id.ImgCross);
		txtWeatherDesc = (CustomFontsBold) view
				.findViewById(R.id.txtWeatherDesc);
		txtLocation = (CustomFontsBold) view.findViewById(R.id.txtLocation);
		txtCuDate = (CustomFonts) view.findViewById(R.id.txtCuDate);
		txtTemp = (CustomFontsBold) view.findViewById(R.id.txtTemp);
		txtFtemp = (CustomFontsBold) view.findViewById(R.id.txtFtemp);

		// The icon URL is the icon prefix plus the first weather entry's icon code plus ".png".
		// The image loads asynchronously, and errors leave the image view unchanged.
		AppController
				.getInstance()
				.getImageLoader()
				.get(Constants.OPEN_WEATHER_ICON_API
						+ currentPojo.getWeather().get(0).getIcon() + ".png",
						new ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
							}

							@Override
							public void onResponse(ImageContainer response,
									boolean isImmediate) {
								if (response.getBitmap() != null) {
									imgWeather.setImageBitmap(response.getBitmap());
								}
							}
						});
		// Only the first weather entry is used; upper-casing with the US locale keeps the case
		// mapping independent of the device locale.
		txtWeatherDesc.setText(currentPojo.getWeather().get(0)
				.getDescription().toUpperCase(Locale.US));
		txtLocation.setText(SharedPrefUtil.getCity(this) + ", "
				+ SharedPrefUtil.getCountry(this));
		DateFormat df = DateFormat.getDateTimeInstance();
		// dt is in seconds and Date expects milliseconds; the 1000L literal makes the
		// multiplication long, so large values do not overflow int.
		String updatedOn = df.format(new Date(currentPojo.getDt() * 1000L));
		txtCuDate.setText("  " + updatedOn);
		// The temperature is shown with two decimals in the default locale; for example 25.0 shows
		// as 25.00℃, and the next line gives 1.8*25+32 = /77.00F.
		txtTemp.setText(String.format("%.2f",
				currentPojo.getMain().getTemp())
				+ "\u2103");
		// Celsius to Fahrenheit
		txtFtemp.setText("/"
				+ String.format("%.2f", ((1.8 * currentPojo.getMain().getTemp()) + 32.0))
				+ "F");

		ImgVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				speakWeather();
			}
		});

		ImgCross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping the service runs onDestroy, which removes the overlay. The splash
				// activity then starts in a new, cleared task, since a service has no activity
				// task of its own.
				stopSelf();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, SplashScreenActivity.class);
				startActivity(intent);
				
			}
		});
		

	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Speech is set to US English only; missing or unsupported language data is logged,
			// and speak calls are still made.
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

	private void speakWeather() {
		// Skipped when no weather was parsed, so nothing is spoken.
		if (currentPojo != null) {
			String text = ("Today temperature is " + currentPojo.getMain().getTemp()
					+ " celsius  and \n weather condition is " + currentPojo.getWeather().get(0)
					.getDescription() + " \n Go with Go weather");
			tts.setPitch(-1);
			tts.setSpeechRate(-1);
			// QUEUE_FLUSH drops any phrase still being spoken, so a repeated tap restarts the
			// announcement.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

}

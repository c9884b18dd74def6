package com.sollatro.goweather.view;

import android.app.Activity;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

/**
 * Shows a message at the bottom of the screen with one action.
 */
public class FireToast {

	/** The action only dismisses the message. */
	public static void customSnackbar(Activity activity, String text, String action) {
		customSnackbarWithListner(activity, text, action, null);
	}

	/** The action runs the listener. */
	public static void customSnackbarWithListner(Activity activity, String text, String action,
			ActionClickListener listener) {
		SnackbarManager.show(Snackbar.with(activity).text(text).actionLabel(action)
				.actionListener(listener), activity);
	}
}

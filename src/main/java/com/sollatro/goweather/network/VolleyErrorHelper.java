package com.sollatro.goweather.network;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Turns a Volley error into a message that a user can read.
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return "The server took too long to answer, please try again";
		}
		if (error instanceof NoConnectionError) {
			return "No internet access, please check your connection";
		}
		if (error.networkResponse != null && error.networkResponse.data != null) {
			// The weather API says what went wrong in the "message" of its JSON answer.
			try {
				return new JSONObject(new String(error.networkResponse.data, "UTF-8"))
						.getString("message");
			} catch (Exception e) {
				return "The server answered with error " + error.networkResponse.statusCode;
			}
		}
		return "Something went wrong, please try again later";
	}
}

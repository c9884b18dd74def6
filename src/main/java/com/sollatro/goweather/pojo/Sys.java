package com.sollatro.goweather.pojo;

/**
 * Sunrise and sunset, in seconds.
 */
public class Sys {

	private long sunrise;
	private long sunset;

	public long getSunrise() {
		return sunrise;
	}

	public long getSunset() {
		return sunset;
	}

}

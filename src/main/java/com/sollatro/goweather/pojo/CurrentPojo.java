package com.sollatro.goweather.pojo;

import java.util.List;

/**
 * The current weather as the weather API's JSON gives it; dt is in seconds.
 */
public class CurrentPojo {

	private List<Weather> weather;
	private Main main;
	private Wind wind;
	private Clouds clouds;
	private Sys sys;
	private long dt;

	public List<Weather> getWeather() {
		return weather;
	}

	public Main getMain() {
		return main;
	}

	public Wind getWind() {
		return wind;
	}

	public Clouds getClouds() {
		return clouds;
	}

	public Sys getSys() {
		return sys;
	}

	public long getDt() {
		return dt;
	}

}

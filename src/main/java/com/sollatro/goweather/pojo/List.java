/*
 * One day of the forecast's list: its time, temperatures, pressure, humidity and conditions.
 * Because this class is itself named List, the conditions field spells out java.util.List in full.
 */
package com.sollatro.goweather.pojo;

/**
 * One day of the forecast; dt is in seconds.
 */
public class List {

	private long dt;
	private Temp temp;
	private double pressure;
	private int humidity;
	private java.util.List<Weather> weather;

	public long getDt() {
		return dt;
	}

	public Temp getTemp() {
		return temp;
	}

	public double getPressure() {
		return pressure;
	}

	public int getHumidity() {
		return humidity;
	}

	public java.util.List<Weather> getWeather() {
		return weather;
	}

}

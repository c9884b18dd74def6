package com.sollatro.goweather.pojo;

/**
 * The "main" block of the current weather: temperatures, pressure and humidity.
 */
public class Main {

	private double temp;
	private double temp_min;
	private double temp_max;
	private double pressure;
	private int humidity;

	public double getTemp() {
		return temp;
	}

	public double getTemp_min() {
		return temp_min;
	}

	public double getTemp_max() {
		return temp_max;
	}

	public double getPressure() {
		return pressure;
	}

	public int getHumidity() {
		return humidity;
	}

}

package com.sollatro.goweather.pojo;

/**
 * Wind speed and direction in degrees.
 */
public class Wind {

	private double speed;
	private double deg;

	public double getSpeed() {
		return speed;
	}

	public double getDeg() {
		return deg;
	}

}

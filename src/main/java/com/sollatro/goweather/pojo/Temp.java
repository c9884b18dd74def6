/*
 * A forecast day's six temperatures: day, night, morning and evening, plus the day's minimum and
 * maximum. They are in the metric units that IoUtilities' URLs ask for.
 */
package com.sollatro.goweather.pojo;

/**
 * A forecast day's temperatures.
 */
public class Temp {

	private double day;
	private double min;
	private double max;
	private double night;
	private double eve;
	private double morn;

	public double getDay() {
		return day;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getNight() {
		return night;
	}

	public double getEve() {
		return eve;
	}

	public double getMorn() {
		return morn;
	}

}

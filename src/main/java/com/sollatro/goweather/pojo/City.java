package com.sollatro.goweather.pojo;

/**
 * The city that a forecast is for.
 */
public class City {

	private String name;

	public String getName() {
		return name;
	}

}

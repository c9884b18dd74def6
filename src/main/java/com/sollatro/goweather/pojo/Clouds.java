package com.sollatro.goweather.pojo;

/**
 * Cloudiness in percent.
 */
public class Clouds {

	private int all;

	public int getAll() {
		return all;
	}

}

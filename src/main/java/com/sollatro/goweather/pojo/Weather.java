package com.sollatro.goweather.pojo;

/**
 * One weather condition: its description and the code of its icon.
 */
public class Weather {

	private String description;
	private String icon;

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

}

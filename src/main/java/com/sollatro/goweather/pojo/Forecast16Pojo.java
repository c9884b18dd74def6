package com.sollatro.goweather.pojo;

/**
 * The daily forecast: the city and one entry a day.
 */
public class Forecast16Pojo {

	private City city;
	private java.util.List<List> list;

	public City getCity() {
		return city;
	}

	public java.util.List<List> getList() {
		return list;
	}

}

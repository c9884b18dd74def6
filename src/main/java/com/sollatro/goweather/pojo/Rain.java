/*
 * Holds one double value in _3h, read through get3h and set3h.
 */
package com.sollatro.goweather.pojo;

public class Rain {

	private double _3h;

	public double get3h() {
		return _3h;
	}

	public void set3h(double _3h) {
		this._3h = _3h;
	}

}

package com.sollatro.goweather.network;

/**
 * ForecastFragment declares a field of this type; nothing else uses it.
 */
public class NetworkUtilsReceiver {
}

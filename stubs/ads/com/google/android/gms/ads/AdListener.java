/*
 * Stand-in for the ad service's listener: the stand-in AdView never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

/*
 * Stand-in for the AdMob SDK's InterstitialAd (an ad service, not rebuilt): it never loads, as
 * there is no ad network here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

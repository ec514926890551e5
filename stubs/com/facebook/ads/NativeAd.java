/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd (an ad service, not rebuilt): it never
 * loads, as there is no ad network here.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd {

	public NativeAd(Context context) {
	}

	public void loadAd() {
	}
}

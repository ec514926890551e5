package com.mibenex.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the editor and result screens: their AdMob and Facebook Audience Network ads. Here both
 * SDKs are the stand-ins in stubs/, which never fill, so no ad shows and no interstitial is loaded.
 */
public class AdScreen extends Activity {

	ViewGroup nativeAdContainer;
	NativeAd nativeAd, iconAd;
	InterstitialAd moreapp, fbInterstitialAd;
	com.google.android.gms.ads.InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreapp = new InterstitialAd(this);
		moreapp.loadAd();
		loadFBInterstitialAd();
		loadAdmobInterstitial();
	}

	/** Puts an AdMob banner into the container with that id. */
	void loadAdmobBanner(int containerId) {
		AdView banner = new AdView(this);
		((ViewGroup) findViewById(containerId)).addView(banner);
		banner.loadAd(new AdRequest.Builder().build());
	}

	/** Loads the native ad meant for nativeAdContainer. */
	void createAndLoadFBCustomNativeAd(boolean showMedia) {
		nativeAd = new NativeAd(this);
		nativeAd.loadAd();
	}

	/** Loads the small native ad meant for the container with that id. */
	void loadIconad(int containerId) {
		iconAd = new NativeAd(this);
		iconAd.loadAd();
	}

	void loadFBInterstitialAd() {
		fbInterstitialAd = new InterstitialAd(this);
		fbInterstitialAd.loadAd();
	}

	void loadAdmobInterstitial() {
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}

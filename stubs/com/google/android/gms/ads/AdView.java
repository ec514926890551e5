/*
 * Stand-in for the AdMob SDK's banner AdView (an ad service, not rebuilt): an empty view that
 * never fills, as there is no ad network here, and so takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}

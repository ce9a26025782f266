/*
 * Stand-in for the ad banner view of Google Mobile Ads (com.google.android.gms.ads.AdView).
 * Google's library is not available here. This is a plain, empty View that takes the place of the
 * banner in the layout; it loads and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The id is dropped, where the library's AdView keeps it for loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	// Nothing is requested; the view stays an empty placeholder.
	public void loadAd(AdRequest adRequest) {
	}
}

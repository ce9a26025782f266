/*
 * Stand-in for the ad request of Google Mobile Ads (com.google.android.gms.ads.AdRequest).
 * The request carries nothing; it only exists to be handed to AdView.loadAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

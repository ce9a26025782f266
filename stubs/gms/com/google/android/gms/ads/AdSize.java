/*
 * Stand-in for the banner size of Google Mobile Ads (com.google.android.gms.ads.AdSize).
 * Only the standard banner that the app asks for is offered.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no width or height, unlike the library's banner of 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}

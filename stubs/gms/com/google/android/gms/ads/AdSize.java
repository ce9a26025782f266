/*
 * Stand-in for the banner size of Google Mobile Ads (com.google.android.gms.ads.AdSize).
 * Only the standard 320x50 dp banner that the app asks for is offered.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	// Size in dp
	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

/*
 * Stand-in for the entry point of Google Analytics for Android
 * (com.google.android.gms.analytics.GoogleAnalytics). It hands out trackers that send nothing
 * anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	// The context is not needed by the stand-in, so it is not kept.
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	// Tracker for a property id such as "UA-00000000-0"
	public Tracker newTracker(String trackingId) {
		// The id is ignored, unlike the library's tracker, which sends hits to that property.
		return new Tracker();
	}

	// Tracker configured by an XML resource (R.xml.*); the resource is not read
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}

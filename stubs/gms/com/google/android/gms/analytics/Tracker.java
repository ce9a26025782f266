/*
 * Stand-in for the hit tracker of Google Analytics for Android
 * (com.google.android.gms.analytics.Tracker). It sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}

/*
 * Stand-in for the hit tracker of Google Analytics for Android
 * (com.google.android.gms.analytics.Tracker). It remembers the screen name and the last hit sent,
 * and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private String screenName;
	private Map<String, String> lastHit;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		lastHit = new HashMap<String, String>(hit);
	}
}

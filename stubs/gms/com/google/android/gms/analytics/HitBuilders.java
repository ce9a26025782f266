/*
 * Stand-in for the hit builders of Google Analytics for Android
 * (com.google.android.gms.analytics.HitBuilders). Only the app view hit is offered; it is a plain
 * map of hit parameters for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "appview");
			return hit;
		}
	}
}

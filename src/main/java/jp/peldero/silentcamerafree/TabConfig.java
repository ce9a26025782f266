/*
 * Builds a tab host with one tab per settings activity. Each tab is started by its own intent,
 * which carries this activity's "CAMERAPARAMS" string unchanged.
 */
package jp.peldero.silentcamerafree;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Settings screen: Config1 to Config4 as four tabs. Each tab's activity is given the
 * "CAMERAPARAMS" extra that this activity was started with.
 */
public class TabConfig extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String strParams = getIntent().getStringExtra("CAMERAPARAMS");
		TabHost tabHost = getTabHost();

		Class<?>[] configs = { Config1.class, Config2.class, Config3.class, Config4.class };
		// Parallel to configs: entry i is the title of tab i, so both arrays must keep the same
		// length and order.
		int[] titles = { R.string.config1title, R.string.config2title,
				R.string.config3title, R.string.config4title };
		for (int i = 0; i < configs.length; i++) {
			Intent intent = new Intent(this, configs[i]);
			intent.putExtra("CAMERAPARAMS", strParams);
			// Tab tags run from config1 to config4, counted from 1.
			tabHost.addTab(tabHost.newTabSpec("config" + (i + 1))
					.setIndicator(getString(titles[i])).setContent(intent));
		}
	}
}

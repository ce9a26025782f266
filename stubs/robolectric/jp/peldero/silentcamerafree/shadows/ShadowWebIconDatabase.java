/*
 * Stand-in for the host: Robolectric has no WebView provider, so WebIconDatabase.getInstance()
 * fails under it. This shadow, named in robolectric.properties, hands out an icon database that
 * keeps nothing, as the app only opens it.
 */
package jp.peldero.silentcamerafree.shadows;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	private static final WebIconDatabase DATABASE = new WebIconDatabase() {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener listener) {}
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return DATABASE;
	}
}

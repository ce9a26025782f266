/*
 * Stand-in for the host's media store: Robolectric's FakeMediaProvider keeps the rules of apps
 * that target Android 10 and later and refuses an insert that names its file (_data). The app
 * targets SDK 10, for which the device's media store registers the file the app names. This
 * provider, set up under the authority "media" by the tests that need it, keeps each inserted row
 * as given and answers no queries.
 */
package jp.peldero.silentcamerafree.shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class LegacyMediaProvider extends ContentProvider {
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// A copy is kept, so later changes to the caller's values do not alter the stored row.
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// No query is answered, where the device's media store returns a cursor over its rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

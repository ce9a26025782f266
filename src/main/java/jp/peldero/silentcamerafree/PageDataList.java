/*
 * Loads a serialized ArrayList of PageData from the path in the "PATH" extra during onCreate, then
 * shows it in a ListView built in code, with no layout resource. PageDataAdapter draws each row
 * and the click listener answers with the tapped entry's URL. Both read the same list object, so a
 * row's position is also its index in pageList. The caller gets the URL through the result intent,
 * and the activity finishes at once.
 */
package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Shows the PageData list saved at the file named by the "PATH" extra (the main activity's
 * bookmarkPath or historyPath). Tapping an entry returns RESULT_OK with its URL in the "URL" extra.
 * BookmarkList and HistoryList differ only in the file the main activity gives them.
 */
public abstract class PageDataList extends Activity {

	/**
	 * Starts empty so that a missing extra or a failed read still gives a usable, empty list; a
	 * successful read replaces it.
	 */
	private ArrayList<PageData> pageList = new ArrayList<PageData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An unreadable or missing file leaves the list empty.
		String path = getIntent().getStringExtra("PATH");
		// Without the extra nothing is read and the empty list is shown.
		if (path != null) {
			try {
				FileInputStream fisp = new FileInputStream(path);
				ObjectInputStream ois = new ObjectInputStream(fisp);
				// The read replaces the field before the adapter is built below, so the adapter
				// wraps the loaded list and not the initial empty one.
				pageList = (ArrayList) ois.readObject();
				ois.close();
				fisp.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new PageDataAdapter(this, pageList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter wraps this same list, so position 0 is the first entry read from the
				// file.
				intent.putExtra("URL", pageList.get(position).getUrl());
				// The result is set before finish so that the caller receives the URL.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		setContentView(listView);
	}

	/**
	 * One row per entry: the icon on the left, the title above the URL on the right.
	 */
	private class PageDataAdapter extends ArrayAdapter<PageData> {

		/**
		 * Pixel sizes for 5 dp and 32 dp, computed once per adapter and cast down to whole pixels;
		 * at a density of 2.0 they come to 10 and 64 px.
		 */
		private int dp5;
		private int dp32;

		public PageDataAdapter(Context context, ArrayList<PageData> list) {
			// The resource id 0 is never used, because getView builds every row itself and
			// inflates nothing.
			super(context, 0, list);
			dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
					context.getResources().getDisplayMetrics());
			dp32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
					context.getResources().getDisplayMetrics());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already has its icon, text layout, title and URL views, so only a
			// null convertView builds them.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp5, dp5, dp5, dp5);
				ImageView iconView = new ImageView(getContext());
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp32, dp32);
				iconParams.setMargins(0, 0, dp5, 0);
				row.addView(iconView, iconParams);
				LinearLayout textLayout = new LinearLayout(getContext());
				textLayout.setOrientation(LinearLayout.VERTICAL);
				TextView titleView = new TextView(getContext());
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setSingleLine();
				TextView urlView = new TextView(getContext());
				urlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				urlView.setSingleLine();
				textLayout.addView(titleView);
				textLayout.addView(urlView);
				row.addView(textLayout);
			}
			// These indexes follow the order of the addView calls above: icon first, text layout
			// second, and inside it the title above the URL. Reordering those calls breaks these
			// lookups.
			ImageView iconView = (ImageView) row.getChildAt(0);
			LinearLayout textLayout = (LinearLayout) row.getChildAt(1);
			TextView titleView = (TextView) textLayout.getChildAt(0);
			TextView urlView = (TextView) textLayout.getChildAt(1);

			PageData pageData = getItem(position);
			// The icon bytes are PNG; bytes that do not decode leave the icon blank.
			byte[] icon = pageData.getIcon();
			if (icon != null) {
				iconView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
			} else {
				// Clears the icon that a recycled row kept from its previous entry.
				iconView.setImageBitmap(null);
			}
			titleView.setText(pageData.getTitle());
			urlView.setText(pageData.getUrl());
			return row;
		}
	}
}

package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Activity with two modes: a landscape fullscreen camera and a portrait WebView browser. The
 * sensor listener is unregistered in both onPause and onStop.
 */
public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	// Variables
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private byte[] mBitmapArray;

	private LinearLayout adLayout;

	private ArrayList<PageData> bookmarkList;
	private ArrayList<PageData> historyList;

	private Camera camera;
	private Camera.Size size;
	private SurfaceView cameraPreview;
	private SensorManager sensorManager;
	private WebView webView;
	private FrameLayout parentLayout;
	private View movieView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	private Bitmap dummyBmp;

	private boolean shutterLongClickFlag;

	private String bookmarkPath;
	private String googleUrl;

	// Flags
	private boolean isJP;
	private boolean volumeFlag;
	private boolean backKeyFlag;
	private boolean isShutter;
	private boolean rapidModeFlag;
	private boolean nagaraRapidModeFlag;
	private boolean isRapidShutter;
	private boolean browsingModeFlag;
	private boolean clearCacheFlag;
	private boolean browsingKeepFlag;
	private boolean normalKeepFlag;
	private boolean movieViewFlag;

	// Saved settings state
	private static SharedPreferences sp;

	private int dp10;

	/**
	 * Toggles between camera and browsing mode. The camera is released before every switch, and
	 * camera is left null afterwards.
	 */
	public void onMenu4() {
		onDeleteRunnable();
		onDeleteResource();

		// A NullPointerException here, for example when camera is already null, is only logged, so
		// the mode switch still goes ahead.
		try{

			cameraPreview.setVisibility(SurfaceView.VISIBLE);
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (browsingModeFlag) {
			browsingModeFlag = false;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// A set normalKeepFlag clears FLAG_KEEP_SCREEN_ON, so the screen may sleep in camera
			// mode; an unset flag keeps the screen on. browsingKeepFlag works the same way below.
			if (normalKeepFlag) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			browsingModeFlag = true;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (browsingKeepFlag) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		// Started last, once browsingModeFlag and the window flags already hold the new mode.
		BackgroundChange change = new BackgroundChange();
		change.execute();
	}

	public void onMenu5() {
		if (! browsingModeFlag) {
			Dialog helpDialog = new Dialog(this);
			helpDialog.setTitle(R.string.help);
			WebView helpView = new WebView(this);
			if(isJP){
				helpView.loadUrl("file:///android_asset/help/help_normal.html");
			} else {
				helpView.loadUrl("file:///android_asset/help/help_normal_en.html");
			}
			helpDialog.setContentView(helpView);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Help dialog width is 90% of the screen, e.g. 1080 px wide gives 972 px.
			int dialogWidth = (int)(metrics.widthPixels*0.9);
			WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
			lp.width = dialogWidth;
			helpDialog.getWindow().setAttributes(lp);
			helpDialog.show();
		} else {
			onBrowserMenu();
		}
	}

	public void onMenu6() {
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.silentcamera");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		adLayout.removeAllViews();

		sensorManager.unregisterListener(this);

		// Any failure of the reflective call is only logged, so pausing carries on without it.
		try {
			// Entered when either field is non-null. The fullscreen video view is taken down
			// before the WebView is paused.
			if(movieView != null || customViewCallback != null) {
				parentLayout.removeView(movieView);
				movieView = null;
				movieViewFlag = false;
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			
			// WebView.onPause is called by reflection
			WebView.class.getMethod("onPause").invoke(webView);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		adLayout.removeAllViews();

		sensorManager.unregisterListener(this);

		// A "Main" screen view is sent every time the activity stops.
		Tracker t = getTracker(
				TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Main");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onRestart(){
		super.onRestart();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		parentLayout.removeAllViews();
		onDeleteRunnable();

		// The cache is cleared only when the activity is destroyed in browsing mode with
		// clearCacheFlag set. A null webView is only logged.
		try {
			if(browsingModeFlag) {
				if(clearCacheFlag){
					webView.clearCache(true);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * With volumeFlag set, both volume keys are consumed on down and on up, so the system volume
	 * never changes while they act as shutter keys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();

		if (action == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_VOLUME_DOWN:

				// Volume-down toggles rapid shooting. While it runs, onReset is called; otherwise
				// the mode-specific rapid flag is set before onShutter.
				if (volumeFlag) {
					if (isRapidShutter) {
						onReset();
					} else if (!isRapidShutter) {
						if (!browsingModeFlag) {
							rapidModeFlag = true;
							onShutter();
						} else if (browsingModeFlag) {
							nagaraRapidModeFlag = true;
							onShutter();
						}
					}
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}

			case KeyEvent.KEYCODE_BACK:

				// Back order: close a fullscreen video, then go back in WebView history, then
				// leave. The process is killed only when "task_check" is stored and true.
				if(browsingModeFlag && backKeyFlag) {
					try {
						if(movieView != null || customViewCallback != null) {
							parentLayout.removeView(movieView);
							movieView = null;
							movieViewFlag = false;
							customViewCallback.onCustomViewHidden();
							customViewCallback = null;
							return true;
						}
						if(webView.canGoBack()) {
							webView.goBack();
							return true;
						}
						if(!webView.canGoBack()) {
							if(sp.contains("task_check")) {

								if(sp.getBoolean("task_check", false)){
									onDestroy();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
							return super.dispatchKeyEvent(event);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else if(browsingModeFlag) {
					if(movieView != null || customViewCallback != null) {
						parentLayout.removeView(movieView);
						movieView = null;
						movieViewFlag = false;
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					}
					if(sp.contains("task_check")) {
						if(sp.getBoolean("task_check", false)){
							try{
								WebView.class.getMethod("onDestroy").invoke(webView);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							onDestroy();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
					return super.dispatchKeyEvent(event);
				} else {
					// In camera mode back leaves directly, killing the process under the same
					// "task_check" rule.
					if(sp.contains("task_check")) {
						if(sp.getBoolean("task_check", false)){
							onDestroy();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
					return super.dispatchKeyEvent(event);
				}

				// A back press that failed with an exception goes on to the volume-up handling
			case KeyEvent.KEYCODE_VOLUME_UP:

				if (volumeFlag) {
					// A single shot is skipped while a shot or rapid shooting is in progress, or
					// right after a long click.
					if (!shutterLongClickFlag && !isShutter) {
						if (!isRapidShutter) {
							onShutter();
						}
					}
					// Cleared on every volume-up press, so a long click suppresses exactly one
					// following shot.
					shutterLongClickFlag = false;
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}

			default:

				return super.dispatchKeyEvent(event);
			}

		} else if (action == KeyEvent.ACTION_UP) {

			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_VOLUME_UP:

				if (volumeFlag) {
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}

			case KeyEvent.KEYCODE_VOLUME_DOWN:

				if (volumeFlag) {
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}

			default:

				return super.dispatchKeyEvent(event);
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Each label starts with two spaces. The ImageSpan over index 0 to 1 replaces the first space
	 * with the icon, and the second space separates icon and text. The order of command must match
	 * the switch cases 0 to 6.
	 */
	public void onBrowserMenu() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		SpannableStringBuilder exitAppSSB = new SpannableStringBuilder("  " + getString(R.string.exitapp));
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_close_clear_cancel);
		exitAppSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder helpSSB = new SpannableStringBuilder("  " + getString(R.string.help));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_help);
		helpSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder homeSSB = new SpannableStringBuilder("  " + getString(R.string.home));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_home);
		homeSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder reloadSSB = new SpannableStringBuilder("  " + getString(R.string.reload));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_refresh);
		reloadSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder addBookmarkSSB = new SpannableStringBuilder("  " + getString(R.string.addbookmark));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_add);
		addBookmarkSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder bookmarkListSSB = new SpannableStringBuilder("  " + getString(R.string.bookmarklist));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_star);
		bookmarkListSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder historyListSSB = new SpannableStringBuilder("  " + getString(R.string.historylist));
		b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_recent_history);
		historyListSSB.setSpan(new ImageSpan(b, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		CharSequence[] command = { exitAppSSB, helpSSB, homeSSB, reloadSSB, addBookmarkSSB, 
				bookmarkListSSB, historyListSSB};
		dialog.setItems(command, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// finish alone ends the activity. When "task_check" is true, the WebView is
					// also destroyed and the process killed.
					finish();
					if(movieView != null || customViewCallback != null) {
						parentLayout.removeView(movieView);
						movieView = null;
						movieViewFlag = false;
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					}
					if(sp.contains("task_check")) {
						if(sp.getBoolean("task_check", false)){
							try{
								WebView.class.getMethod("onDestroy").invoke(webView);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							onDestroy();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
					break;
				case 1:
					Dialog helpDialog = new Dialog(SilentCameraFreeActivity.this);
					helpDialog.setTitle(R.string.help);
					WebView helpView = new WebView(SilentCameraFreeActivity.this);
					if(isJP){
						helpView.loadUrl("file:///android_asset/help/help_browsing.html");
					} else {
						helpView.loadUrl("file:///android_asset/help/help_browsing_en.html");
					}
					helpDialog.setContentView(helpView);
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// Browsing help uses the full screen width, unlike the 90% in onMenu5.
					int dialogWidth = (int)(metrics.widthPixels);
					WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
					lp.width = dialogWidth;
					helpDialog.getWindow().setAttributes(lp);
					helpDialog.show();
					break;
				case 2:
					webView.loadUrl(googleUrl);
					break;
				case 3:
					// Reload by loading the current URL again.
					webView.loadUrl(webView.getUrl());
					break;
				case 4:
					try {
						// With no favicon, getFavicon returns null and the catch stores dummyBmp
						// instead, so every bookmark gets icon bytes. PNG is lossless, so the
						// quality value 100 has no effect.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						webView.getFavicon().compress(CompressFormat.PNG, 100, baos);
						mBitmapArray = baos.toByteArray();
					} catch (NullPointerException e) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						dummyBmp.compress(CompressFormat.PNG, 100, baos);
						mBitmapArray = baos.toByteArray();
					}

					AlertDialog.Builder editPageData = new AlertDialog.Builder(SilentCameraFreeActivity.this);
					LinearLayout editPageDataLayout = new LinearLayout(SilentCameraFreeActivity.this);
					editPageDataLayout.setOrientation(LinearLayout.VERTICAL);
					editPageDataLayout.setPadding(dp10,dp10,dp10,dp10);

					TextView titleText = new TextView(SilentCameraFreeActivity.this);
					titleText.setText(R.string.title_edit);
					titleText.setTextColor(Color.parseColor("#ffffff"));
					final EditText titleEdit = new EditText(SilentCameraFreeActivity.this);
					titleEdit.setSingleLine();
					titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					titleEdit.setSelectAllOnFocus(true);
					titleEdit.setText(webView.getTitle());
					TextView urlText = new TextView(SilentCameraFreeActivity.this);
					urlText.setText(R.string.url_edit);
					urlText.setTextColor(Color.parseColor("#ffffff"));
					final EditText urlEdit = new EditText(SilentCameraFreeActivity.this);
					urlEdit.setSingleLine();
					urlEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
					urlEdit.setText(webView.getUrl());

					// The title label is given a fixed width of 1000 px.
					editPageDataLayout.addView(titleText, new LinearLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
					editPageDataLayout.addView(titleEdit);
					editPageDataLayout.addView(urlText);
					editPageDataLayout.addView(urlEdit);
					editPageData.setView(editPageDataLayout);
					editPageData.setTitle(R.string.addbookmark);
					editPageData.setPositiveButton("OK", new 
							android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// mBitmapArray is read when OK is pressed, not when the dialog opens.
							PageData pageData;
							pageData = new PageData(mBitmapArray, titleEdit.getText().toString(), 
									urlEdit.getText().toString());
							// The whole list is rewritten to bookmarkPath with Java serialization,
							// so PageData must be Serializable. A write failure is only logged,
							// and the entry stays in memory and the toast is still shown.
							bookmarkList.add(pageData);
							try {
								FileOutputStream fosp = new FileOutputStream(bookmarkPath);
								ObjectOutputStream oosp = new ObjectOutputStream(fosp);
								oosp.writeObject(bookmarkList);
								oosp.close();
								fosp.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Toast.makeText(SilentCameraFreeActivity.this, getString(R.string.addbookmark_ok)+
									"\n"+titleEdit.getText().toString()+"\n"+urlEdit.getText().toString(), 
									Toast.LENGTH_LONG).show();
						}
					});
					editPageData.setNegativeButton("Cancel", null);
					editPageData.show();
					break;
				case 5:
					// The bookmark list activity opens only when bookmarks exist; otherwise an
					// alert is shown. Request code 0 is shared with the history list.
					if(bookmarkList.size()!=0 && bookmarkList!=null) {
						Intent intent1 = new Intent(SilentCameraFreeActivity.this, BookmarkList.class);
						startActivityForResult(intent1,0);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(SilentCameraFreeActivity.this);
						alert.setTitle(R.string.nobookmark_title);
						alert.setMessage(R.string.nobookmark_message);
						alert.setPositiveButton("OK", null);
						alert.show();
					}
					break;
				case 6:
					// Same rule as the bookmark list, applied to history.
					if(historyList.size()!=0 && historyList!=null) {
						Intent intent2 = new Intent(SilentCameraFreeActivity.this, HistoryList.class);
						startActivityForResult(intent2,0);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(SilentCameraFreeActivity.this);
						alert.setTitle(R.string.nohistory_title);
						alert.setMessage(R.string.nohistory_message);
						alert.setPositiveButton("OK", null);
						alert.show();
					}
					break;
				}
			}
		});
		dialog.show();
	}
}

package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {
	private static SharedPreferences sp;
	private boolean stopButtonFlag;
	private boolean browsingModeFlag;
	private boolean modeChangeFlag;
	private boolean resetButtonFlag;
	private LinearLayout leftParent;
	private boolean autoFocusButtonFlag;
	private boolean autoShutterButtonFlag;
	private int second;
	private int resetSecond;
	private TextView contiText;
	private boolean exposureFlag;
	private boolean sensorFlag;
	private double x;
	private int osVersion;
	private boolean isRapidShutter;
	private boolean armFlag;
	private boolean rapidAutoFocusFlag;
	private WebView webView;
	private LinearLayout adLayout;
	private AdView adView;
	private String saveFolderPath;
	private boolean autoAspectFlag;
	private boolean fixedVerticalFlag;
	private boolean volumeFlag;
	private int dp5;
	private int dp10;
	private ImageView bAutoFocusButton;
	private ImageView bAutoShutterButton;
	private ImageView bZoomOutButton;
	private ImageView bZoomInButton;
	private ImageView bResetButton;
	private ImageView bBackButton;
	private ImageView bOpenButton;
	private boolean incameraFlag;
	private boolean galleryBugFixFlag;
	private boolean notGalleryFlag;
	private ImageView bStopButton;
	private ImageView bShutterButton;
	private boolean otherFolderFlag;
	private LinearLayout timerTextParent;
	private TextView timerText;
	private int shutterActionFlag;
	private boolean zoomHiddenFlag;
	private String filePath;
	private VerticalSeekBar vSeekBar;
	private int zoomValue;
	private TextView aspectText;
	private TextView longText;
	private boolean historyFlag;
	private boolean backKeyFlag;
	private boolean openButtonFlag;
	private boolean bOpenButtonFlag;
	private LinearLayout vhParent;
	private boolean shutterButtonFlag;
	private boolean zoomOutButtonFlag;
	private boolean zoomInButtonFlag;
	private TextView repeatIntervalContiText;
	private boolean browsingKeepFlag;
	private boolean normalKeepFlag;
	private boolean browsingVerticalFlag;
	private boolean backButtonFlag;
	private int resetConti;
	private int repeatIntervalConti;
	private int conti;
	private boolean clearCacheFlag;
	private boolean shortcutFlag;
	private SensorManager sensorManager;
	private boolean autoFocusShutterFlag;
	private boolean rapidModeFlag;

	/**
	 * Tries the writable candidates in a fixed order; every path returned ends with
	 * "/SILENT_CAMERA/", including the trailing separator.
	 */
	public String getExternalStoragePath() {
		String path = System.getenv("EXTERNAL_STORAGE2");
		if(path != null && new File(path).canWrite()) return path + "/SILENT_CAMERA/";
		path = System.getenv("EXTERNAL_ALT_STORAGE");
		if(path != null && new File(path).canWrite()) return path + "/SILENT_CAMERA/";
		// The model-specific card paths are tried only when EXTERNAL_STORAGE_ALL is set, and only
		// for two Build.MODEL values.
		if(System.getenv("EXTERNAL_STORAGE_ALL") != null) {
			if(Build.MODEL.indexOf("IS12S") != -1) {
				if(new File("/mnt/ext_card").canWrite()) {
					return "/mnt/ext_card/SILENT_CAMERA/";
				}
			} else if(Build.MODEL.indexOf("SO-03D") != -1 && new File("/mnt/sdcard/external_sd").canWrite()) {
				return "/mnt/sdcard/external_sd/SILENT_CAMERA/";
			}
		}
		// Last resort, returned without a writability check once every earlier candidate has
		// failed.
		return  System.getenv("EXTERNAL_STORAGE") + "/SILENT_CAMERA/";
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds a scrollable dialog for the timer, shot count and interval; the fields are prefilled
	 * from the stored preference strings.
	 */
	public void onTimerShortCut() {
		LinearLayout wrapContLayout = new LinearLayout(this);
		wrapContLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView contScroll = new ScrollView(this);
		wrapContLayout.addView(contScroll);
		LinearLayout contLayout = new LinearLayout(this);
		contLayout.setOrientation(LinearLayout.VERTICAL);
		contScroll.addView(contLayout);
		LinearLayout.LayoutParams timerSCParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timerSCParams.setMargins(dp10, 0, dp10, dp5);
		TextView timerSCText = new TextView(this);
		timerSCText.setPadding(dp10, 0, 0, 0);
		timerSCText.setText(R.string.timer_set);
		final EditText timerSCEdit = new EditText(this);
		// Two digits and numeric input limit the timer to 0..99.
		timerSCEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		timerSCEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		timerSCEdit.setText(sp.getString("timer_set", "0"));
		timerSCEdit.setSelectAllOnFocus(true);
		timerSCEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contLayout.addView(timerSCText);
		contLayout.addView(timerSCEdit, timerSCParams);
		TextView contiSCText = new TextView(this);
		contiSCText.setPadding(dp10, 0, 0, 0);
		contiSCText.setText(R.string.conti_set);
		final EditText contiSCEdit = new EditText(this);
		contiSCEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		contiSCEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		contiSCEdit.setText(sp.getString("conti_set", "1"));
		contiSCEdit.setSelectAllOnFocus(true);
		contiSCEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contLayout.addView(contiSCText);
		contLayout.addView(contiSCEdit, timerSCParams);
		TextView contiWaitSCText = new TextView(this);
		contiWaitSCText.setPadding(dp10, 0, 0, 0);
		contiWaitSCText.setText(R.string.contiwait_set);
		final EditText contiWaitSCEdit = new EditText(this);
		// Four digits allow an interval of 0..9999 ms.
		contiWaitSCEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		contiWaitSCEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		contiWaitSCEdit.setText(sp.getString("contiwait_set", "1000"));
		contiWaitSCEdit.setSelectAllOnFocus(true);
		contiWaitSCEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contLayout.addView(contiWaitSCText);
		contLayout.addView(contiWaitSCEdit, timerSCParams);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.config2title);
		alert.setView(wrapContLayout);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each field is parsed on its own. An empty or unparsable field becomes 0 and is
				// not saved, so the stored string keeps its old value.
				try {
					second = Integer.parseInt(timerSCEdit.getText().toString());
					// The reset copy is set together with the live value so that onReset can
					// restore it.
					resetSecond = Integer.parseInt(timerSCEdit.getText().toString());
					sp.edit().putString("timer_set", timerSCEdit.getText().toString()).commit();
				} catch(NumberFormatException e) {
					second = 0;
					resetSecond = 0;
				}
				try {
					conti = Integer.parseInt(contiSCEdit.getText().toString());
					resetConti = Integer.parseInt(contiSCEdit.getText().toString());
					sp.edit().putString("conti_set", contiSCEdit.getText().toString()).commit();
				} catch(NumberFormatException e) {
					conti = 0;
					resetConti = 0;
				}
				try {
					repeatIntervalConti = Integer.parseInt(contiWaitSCEdit.getText().toString());
					sp.edit().putString("contiwait_set", contiWaitSCEdit.getText().toString()).commit();
				} catch(NumberFormatException e) {
					repeatIntervalConti = 0;
				}
				// The on-screen labels are refreshed only outside browsing mode.
				if(!browsingModeFlag) {
					timerText.setText(getString(R.string.timer_text) + String.valueOf(second));
					contiText.setText(getString(R.string.conti_text) + String.valueOf(conti));
					repeatIntervalContiText.setText(getString(R.string.repeatintervalconti_text) + String.valueOf(repeatIntervalConti) + "ms");
				}
			}
		});
		// Clearing FLAG_DIM_BEHIND keeps the preview behind the dialog undimmed.
		alert.show().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Counters are restored only after onDeleteRunnable has run. In rapid-shutter mode a
	 * background task follows, and the registration task is skipped when notGalleryFlag is set.
	 */
	public void onReset() {
		onDeleteRunnable();
		try {
			second = resetSecond;
		} catch(NumberFormatException e) {
			second = 0;
		}
		timerText.setText(getString(R.string.timer_text) + String.valueOf(second));
		try {
			conti = resetConti;
		} catch(NumberFormatException e) {
			conti = 0;
		}
		contiText.setText(getString(R.string.conti_text) + String.valueOf(conti));
		if(isRapidShutter) {
			if(armFlag) {
				BackgroundSavetoReg savetoReg = new BackgroundSavetoReg();
				savetoReg.execute();
			} else {
				if(!notGalleryFlag) {
					BackgroundRegTask regTask = new BackgroundRegTask();
					regTask.execute();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The orientation state starts as false until the first sensor event arrives.
		sensorFlag = false;
		// The static preferences are reloaded on every resume, and onTimerShortCut reads this same
		// instance.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		zoomHiddenFlag = sp.getBoolean("zoomhidden_check", false);
		exposureFlag = sp.getBoolean("exposure_check", false);
		autoFocusShutterFlag = sp.getBoolean("autofocus_check", true);
		rapidAutoFocusFlag = sp.getBoolean("contifocus_check", false);
		otherFolderFlag = sp.getBoolean("otherfolder_check", false);
		autoAspectFlag = sp.getBoolean("aspect_check", false);
		fixedVerticalFlag = sp.getBoolean("long_check", false);
		shortcutFlag = sp.getBoolean("shortcut_check", true);
		galleryBugFixFlag = sp.getBoolean("gallerybug_check", false);
		notGalleryFlag = sp.getBoolean("gallery_check", false);
		shutterActionFlag = Integer.parseInt(sp.getString("shutter_action", "0"));
		// Below version 9, incameraFlag keeps whatever value it already had.
		if(osVersion >= 9) incameraFlag = sp.getBoolean("incamera_check", false);
		volumeFlag = sp.getBoolean("volumebutton_check", false);
		normalKeepFlag = sp.getBoolean("normal_keep_check", false);
		browsingKeepFlag = sp.getBoolean("browsing_keep_check", false);
		browsingVerticalFlag = sp.getBoolean("browsing_vertical_check", true);
		saveFolderPath = sp.getString("savefolder_pre", this.getExternalStoragePath());
		filePath = saveFolderPath;
		historyFlag = sp.getBoolean("history_check", false);
		clearCacheFlag = sp.getBoolean("cache_check", true);
		backKeyFlag = sp.getBoolean("backkey_check", true);
		stopButtonFlag = sp.getBoolean("stopbutton_check", false);
		resetButtonFlag = sp.getBoolean("resetbutton_check", false);
		autoFocusButtonFlag = sp.getBoolean("autofocusbutton_check", false);
		autoShutterButtonFlag = sp.getBoolean("autoshutterbutton_check", false);
		shutterButtonFlag = sp.getBoolean("shutterbutton_check", false);
		zoomOutButtonFlag = sp.getBoolean("zoomoutbutton_check", false);
		zoomInButtonFlag = sp.getBoolean("zoominbutton_check", false);
		backButtonFlag = sp.getBoolean("backbutton_check", false);
		openButtonFlag = sp.getBoolean("openbutton_check", false);
		// A pending mode change is started before the counters are reloaded, and it also keeps the
		// ad view from being re-attached below.
		if(modeChangeFlag) {
			BackgroundChange change = new BackgroundChange();
			change.execute();
		}
		if(sp.contains("timer_set")) {
			try {
				second = Integer.parseInt(sp.getString("timer_set", "0"));
				resetSecond = Integer.parseInt(sp.getString("timer_set", "0"));
			} catch(NumberFormatException e) {
				second = 0;
				resetSecond = 0;
			}
			timerText.setText(getString(R.string.timer_text) + String.valueOf(second));
		} else {
			second = 0;
			timerText.setText(getString(R.string.timer_text) + "0");
		}
		// A stored value that fails to parse yields 0 shots, while a missing key yields the
		// default of 1.
		if(sp.contains("conti_set")) {
			try {
				conti = Integer.parseInt(sp.getString("conti_set", "0"));
				resetConti = Integer.parseInt(sp.getString("conti_set", "0"));
			} catch(NumberFormatException e) {
				conti = 0;
				resetConti = 0;
			}
			contiText.setText(getString(R.string.conti_text) + String.valueOf(conti));
		} else {
			conti = 1;
			contiText.setText(getString(R.string.conti_text) + "1");
		}
		if(sp.contains("contiwait_set")) {
			try {
				repeatIntervalConti = Integer.parseInt(sp.getString("contiwait_set", "1000"));
			} catch(NumberFormatException e) {
				repeatIntervalConti = 0;
			}
			repeatIntervalContiText.setText(getString(R.string.repeatintervalconti_text) + String.valueOf(repeatIntervalConti) + "ms");
		} else {
			repeatIntervalConti = 1000;
			repeatIntervalContiText.setText(getString(R.string.repeatintervalconti_text) + "1000ms");
		}
		if(!browsingModeFlag) {
			if(rapidModeFlag) {
				leftParent.setVisibility(View.VISIBLE);
				timerTextParent.setVisibility(View.VISIBLE);
			} else {
				leftParent.setVisibility(View.GONE);
				timerTextParent.setVisibility(View.GONE);
			}
			if((autoAspectFlag == true) || (fixedVerticalFlag == true)) {
				vhParent.setVisibility(View.VISIBLE);
				if(autoAspectFlag == true) {
					aspectText.setVisibility(View.VISIBLE);
					// The listener is registered at the fastest rate, and only while auto aspect
					// is enabled.
					Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
				} else {
					aspectText.setVisibility(View.GONE);
				}
				if(fixedVerticalFlag == true) {
					longText.setVisibility(View.VISIBLE);
				} else {
					longText.setVisibility(View.GONE);
				}
			} else {
				vhParent.setVisibility(View.GONE);
			}
			try {
				vSeekBar.setProgress(0);
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
			// The keep-screen setting is inverted: when the box is checked the screen may sleep,
			// and when it is unchecked the screen stays on.
			if(normalKeepFlag) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			try {
				// Called through reflection so the call compiles without the method. Where the
				// method is absent, NoSuchMethodException is logged and resume continues.
				WebView.class.getMethod("onResume").invoke(webView);
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch(SecurityException e) {
				e.printStackTrace();
			} catch(IllegalAccessException e) {
				e.printStackTrace();
			} catch(InvocationTargetException e) {
				e.printStackTrace();
			} catch(NoSuchMethodException e) {
				e.printStackTrace();
			}
			// With this flag set, only the back and open buttons have their visibility refreshed.
			if(!bOpenButtonFlag) {
				// Each button flag hides its button when true and shows it when false.
				if(stopButtonFlag) {
					bStopButton.setVisibility(View.GONE);
				} else {
					bStopButton.setVisibility(View.VISIBLE);
				}
				if(resetButtonFlag) {
					bResetButton.setVisibility(View.GONE);
				} else {
					bResetButton.setVisibility(View.VISIBLE);
				}
				if(autoFocusButtonFlag) {
					bAutoFocusButton.setVisibility(View.GONE);
				} else {
					bAutoFocusButton.setVisibility(View.VISIBLE);
				}
				if(autoShutterButtonFlag) {
					bAutoShutterButton.setVisibility(View.GONE);
				} else {
					bAutoShutterButton.setVisibility(View.VISIBLE);
				}
				if(shutterButtonFlag) {
					bShutterButton.setVisibility(View.GONE);
				} else {
					bShutterButton.setVisibility(View.VISIBLE);
				}
				// The zoom buttons are only touched above version 7; below that they keep their
				// current visibility.
				if(osVersion > 7) {
					if(zoomInButtonFlag) {
						bZoomInButton.setVisibility(View.GONE);
					} else {
						bZoomInButton.setVisibility(View.VISIBLE);
					}
					if(zoomOutButtonFlag) {
						bZoomOutButton.setVisibility(View.GONE);
					} else {
						bZoomOutButton.setVisibility(View.VISIBLE);
					}
				}
			}
			if(backButtonFlag) {
				bBackButton.setVisibility(View.GONE);
			} else {
				bBackButton.setVisibility(View.VISIBLE);
			}
			if(openButtonFlag) {
				bOpenButton.setVisibility(View.GONE);
			} else {
				bOpenButton.setVisibility(View.VISIBLE);
			}
			if(browsingKeepFlag) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		zoomValue = 0;
		// The ad view is removed and re-added so that it is attached exactly once. If that fails,
		// the layout is emptied instead of left half built.
		if(!modeChangeFlag) {
			try {
				adLayout.removeAllViews();
				adLayout.addView(adView);
			} catch(Exception e) {
				e.printStackTrace();
				try {
					adLayout.removeAllViews();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Bounds are exclusive: 30, 180 and 340 set the flag, while exactly 0, 45, 135, 225 and 315
	 * clear it, as does 90 or 270.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Azimuth near north or south counts as the vertical orientation
		x = event.values[0];
		if(0 < x && 45 > x || 315 < x && 360 > x || 135 < x && 225 > x) {
			sensorFlag = true;
		} else {
			sensorFlag = false;
		}
	}

}

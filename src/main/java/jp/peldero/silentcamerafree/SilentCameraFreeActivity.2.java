package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	private static SharedPreferences sp;
	private LinearLayout adLayout;
	private FrameLayout.LayoutParams adParams;
	private AdView adView;
	private EditText addressBarEditText;
	private SpannableStringBuilder addressBarEditTextBuilder;
	private LinearLayout.LayoutParams addressBarEditTextParams;
	private boolean addressBarFlag;
	private LinearLayout addressBarLayout;
	private LinearLayout.LayoutParams addressBarLayoutParams;
	private int antiInt;
	private boolean armFlag;
	private TextView aspectText;
	private boolean autoFocusButtonFlag;
	private boolean autoShutterButtonFlag;
	private ImageView bAutoFocusButton;
	private ImageView bAutoShutterButton;
	private ImageView bBackButton;
	private LinearLayout.LayoutParams bButtonParams;
	private ImageView bOpenButton;
	private boolean bOpenButtonFlag;
	private ImageView bResetButton;
	private ImageView bShutterButton;
	private ImageView bStopButton;
	private ImageView bZoomInButton;
	private ImageView bZoomOutButton;
	private String bookmarkPath;
	private LinearLayout.LayoutParams bottomButtonParams;
	private boolean browsingModeFlag;
	private LinearLayout buttonParent;
	private FrameLayout.LayoutParams buttonParentParams;
	private Camera camera;
	private SurfaceView cameraPreview;
	private FrameLayout.LayoutParams cameraPreviewParams;
	private int colorInt;
	private ContentResolver contentResolver;
	private ContentValues contentValues;
	private TextView contiText;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private SimpleDateFormat dateFormat;
	private Display display;
	private int dp10;
	private int dp15;
	private int dp30;
	private int dp36;
	private int dp5;
	private int dp50;
	private int dp60;
	private int dp7;
	private int dp80;
	private int dp9;
	private Bitmap dummyBmp;
	private LinearLayout.LayoutParams eSeekBarParams;
	private LinearLayout eSeekBarParent;
	private FrameLayout.LayoutParams eSeekBarParentParams;
	private boolean exposureButtonFlag;
	private boolean exposureFlag;
	private int exposureValue;
	private LinearLayout fakeChildBottom;
	private LinearLayout.LayoutParams fakeChildBottomParams;
	private LinearLayout fakeChildTop;
	private LinearLayout.LayoutParams fakeChildTopParams;
	private LinearLayout fakeParent;
	private LinearLayout.LayoutParams fakeParentParams;
	private LinearLayout fakeandAdParent;
	private FrameLayout.LayoutParams fakeandAdParentParams;
	private String filePath;
	private boolean flashFlag;
	private int focusInt;
	private boolean focusLongClickFlag;
	private ImageView focusbutton;
	private Handler handler;
	private String historyPath;
	private boolean isRapidShutter;
	private boolean isShutter;
	private LinearLayout leftParent;
	private LinearLayout.LayoutParams leftParentParams;
	private TextView longText;
	private int maxExposureValue;
	private int minExposureValue;
	private View movieView;
	private boolean movieViewFlag;
	private boolean nagaraRapidModeFlag;
	private boolean notGalleryFlag;
	private int osVersion;
	private FrameLayout pBarParent;
	private FrameLayout.LayoutParams pBarParentParams;
	private Camera.Parameters params;
	private FrameLayout parentLayout;
	private ImageView previewImage;
	private ProgressBar progressBar;
	private FrameLayout.LayoutParams progressBarParams;
	private ProgressDialog progressDialog;
	private boolean rapidModeFlag;
	private int reStartTimes;
	private TextView repeatIntervalContiText;
	private boolean resetButtonFlag;
	private ImageView resetbutton;
	private LinearLayout rightParent;
	private LinearLayout.LayoutParams rightParentParams;
	private Runnable runnable;
	private Runnable runnable2;
	private int sceneInt;
	private boolean shortcutFlag;
	private boolean shutterButtonFlag;
	private boolean shutterLongClickFlag;
	private ImageView shutterbutton;
	private Camera.Size size;
	private boolean stopButtonFlag;
	private ImageView stopbutton;
	private LinearLayout.LayoutParams tTPChildParams;
	private FrameLayout.LayoutParams tTParams;
	private TextView timerText;
	private LinearLayout timerTextParent;
	private ImageButton toolButton;
	private boolean toolButtonCancelFlag;
	private LinearLayout.LayoutParams toolButtonParams;
	private LinearLayout.LayoutParams topButtonParams;
	private VerticalSeekBar vSeekBar;
	private LinearLayout.LayoutParams vSeekBarParams;
	private LinearLayout vSeekBarParent;
	private FrameLayout.LayoutParams vSeekBarParentParams;
	private LinearLayout.LayoutParams vhChildParams;
	private LinearLayout vhParent;
	private FrameLayout.LayoutParams vhParentParams;
	private Vibrator vib;
	private WebView webView;
	private LinearLayout.LayoutParams webViewParams;

	public void onCreateSilentCamera() {
		try {
			System.gc();
			cameraPreview = new SurfaceView(this);
			cameraPreview.getHolder().addCallback(previewCallback);
			cameraPreview.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			cameraPreviewParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			cameraPreview.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (shortcutFlag) {
						String strParams = params.flatten();
						LinearLayout wrapShortcutLayout = new LinearLayout(SilentCameraFreeActivity.this);
						wrapShortcutLayout.setOrientation(LinearLayout.VERTICAL);

						ScrollView shortcutScroll = new ScrollView(SilentCameraFreeActivity.this);
						wrapShortcutLayout.addView(shortcutScroll);

						LinearLayout shortcutLayout = new LinearLayout(SilentCameraFreeActivity.this);
						shortcutLayout.setOrientation(LinearLayout.VERTICAL);
						shortcutScroll.addView(shortcutLayout);

						try {
							if (strParams.indexOf("focus-mode-values=") != -1) {
								LinearLayout focusLayout = new LinearLayout(SilentCameraFreeActivity.this);
								focusLayout.setPadding(dp10, dp10, dp10, dp10);

								TextView focusText = new TextView(SilentCameraFreeActivity.this);
								focusText.setPadding(0, 0, dp10, 0);
								focusText.setText(R.string.focusmode_list);
								focusLayout.addView(focusText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

								String focusModeString;
								int index = strParams.indexOf("focus-mode-values=") + "focus-mode-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									focusModeString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e) {
									focusModeString = strParams.substring(index);
								}
								final String[] focusModes = focusModeString.split(",");
								ArrayAdapter<String> focusAdapter = new ArrayAdapter<String>(SilentCameraFreeActivity.this, android.R.layout.simple_spinner_item);
								for (int i = 0; i < focusModes.length; i++) {
									focusAdapter.add(focusModes[i]);
								}
								if (focusAdapter.getCount() > 1) {
									focusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Spinner focusSpinner = new Spinner(SilentCameraFreeActivity.this);
									focusSpinner.setAdapter(focusAdapter);
									try {
										focusSpinner.setSelection(Integer.parseInt(sp.getString("focusmode_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									focusSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											focusInt = arg2;
											params.setFocusMode(focusModes[arg2]);
											sp.edit().putString("focusmode_list", Integer.toString(arg2)).commit();
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});

									focusLayout.addView(focusSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
									shortcutLayout.addView(focusLayout);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							if (strParams.indexOf("whitebalance-values=") != -1) {
								LinearLayout whiteLayout = new LinearLayout(SilentCameraFreeActivity.this);
								whiteLayout.setPadding(dp10, dp10, dp10, dp10);

								TextView whiteText = new TextView(SilentCameraFreeActivity.this);
								whiteText.setPadding(0, 0, dp10, 0);
								whiteText.setText(R.string.whitebalance_list);
								whiteLayout.addView(whiteText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

								String whiteBalanceString;

								int index = strParams.indexOf("whitebalance-values=") + "whitebalance-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									whiteBalanceString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e) {
									whiteBalanceString = strParams.substring(index);
								}
								final String[] whiteBalances = whiteBalanceString.split(",");
								ArrayAdapter<String> whiteAdapter = new ArrayAdapter<String>(SilentCameraFreeActivity.this, android.R.layout.simple_spinner_item);
								for (int i = 0; i < whiteBalances.length; i++) {
									whiteAdapter.add(whiteBalances[i]);
								}
								if (whiteAdapter.getCount() > 1) {
									whiteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Spinner whiteSpinner = new Spinner(SilentCameraFreeActivity.this);
									whiteSpinner.setAdapter(whiteAdapter);
									try {
										whiteSpinner.setSelection(Integer.parseInt(sp.getString("whitebalance_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									whiteSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											whiteInt = arg2;
											params.setWhiteBalance(whiteBalances[arg2]);
											sp.edit().putString("whitebalance_list", Integer.toString(arg2)).commit();
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
									whiteLayout.addView(whiteSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
									shortcutLayout.addView(whiteLayout);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							if (strParams.indexOf("effect-values=") != -1) {
								LinearLayout otherLayout = new LinearLayout(SilentCameraFreeActivity.this);
								otherLayout.setPadding(dp10, dp10, dp10, dp10);

								TextView otherText = new TextView(SilentCameraFreeActivity.this);
								otherText.setPadding(0, 0, dp10, 0);
								otherText.setText(R.string.othereffect_list);
								otherLayout.addView(otherText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

								String otherEffectString;

								int index = strParams.indexOf("effect-values=") + "effect-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									otherEffectString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e) {
									otherEffectString = strParams.substring(index);
								}
								final String[] otherEffects = otherEffectString.split(",");
								ArrayAdapter<String> otherAdapter = new ArrayAdapter<String>(SilentCameraFreeActivity.this, android.R.layout.simple_spinner_item);
								for (int i = 0; i < otherEffects.length; i++) {
									otherAdapter.add(otherEffects[i]);
								}
								if (otherAdapter.getCount() > 1) {
									otherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Spinner otherSpinner = new Spinner(SilentCameraFreeActivity.this);
									otherSpinner.setAdapter(otherAdapter);
									try {
										otherSpinner.setSelection(Integer.parseInt(sp.getString("othereffect_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									otherSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											colorInt = arg2;
											params.setColorEffect(otherEffects[arg2]);
											sp.edit().putString("othereffect_list", Integer.toString(arg2)).commit();
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
									otherLayout.addView(otherSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
									shortcutLayout.addView(otherLayout);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							if (strParams.indexOf("scene-mode-values=") != -1) {
								LinearLayout sceneLayout = new LinearLayout(SilentCameraFreeActivity.this);
								sceneLayout.setPadding(dp10, dp10, dp10, dp10);

								TextView sceneText = new TextView(SilentCameraFreeActivity.this);
								sceneText.setPadding(0, 0, dp10, 0);
								sceneText.setText(R.string.scenemode_list);
								sceneLayout.addView(sceneText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

								String sceneModeString;

								int index = strParams.indexOf("scene-mode-values=") + "scene-mode-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									sceneModeString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e) {
									sceneModeString = strParams.substring(index);
								}
								final String[] sceneModes = sceneModeString.split(",");
								ArrayAdapter<String> sceneAdapter = new ArrayAdapter<String>(SilentCameraFreeActivity.this, android.R.layout.simple_spinner_item);
								for (int i = 0; i < sceneModes.length; i++) {
									sceneAdapter.add(sceneModes[i]);
								}
								if (sceneAdapter.getCount() > 1) {
									sceneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Spinner sceneSpinner = new Spinner(SilentCameraFreeActivity.this);
									sceneSpinner.setAdapter(sceneAdapter);
									try {
										sceneSpinner.setSelection(Integer.parseInt(sp.getString("scenemode_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									sceneSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											sceneInt = arg2;
											params.setSceneMode(sceneModes[arg2]);
											sp.edit().putString("scenemode_list", Integer.toString(arg2)).commit();
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
									sceneLayout.addView(sceneSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
									shortcutLayout.addView(sceneLayout);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							if (strParams.indexOf("antibanding-values=") != -1) {
								LinearLayout antiLayout = new LinearLayout(SilentCameraFreeActivity.this);
								antiLayout.setPadding(dp10, dp10, dp10, dp10);

								TextView antiText = new TextView(SilentCameraFreeActivity.this);
								antiText.setPadding(0, 0, dp10, 0);
								antiText.setText(R.string.antibanding_list);
								antiLayout.addView(antiText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
								String antiBandingString;

								int index = strParams.indexOf("antibanding-values=") + "antibanding-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									antiBandingString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e) {
									antiBandingString = strParams.substring(index);
								}
								final String[] antiBandings = antiBandingString.split(",");
								ArrayAdapter<String> antiAdapter = new ArrayAdapter<String>(SilentCameraFreeActivity.this, android.R.layout.simple_spinner_item);
								for (int i = 0; i < antiBandings.length; i++) {
									antiAdapter.add(antiBandings[i]);
								}
								if (antiAdapter.getCount() > 1) {
									antiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Spinner antiSpinner = new Spinner(SilentCameraFreeActivity.this);
									antiSpinner.setAdapter(antiAdapter);
									try {
										antiSpinner.setSelection(Integer.parseInt(sp.getString("antibanding_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									antiSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											antiInt = arg2;
											params.setAntibanding(antiBandings[arg2]);
											sp.edit().putString("antibanding_list", Integer.toString(arg2)).commit();
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
									antiLayout.addView(antiSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
									shortcutLayout.addView(antiLayout);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						AlertDialog.Builder alert = new AlertDialog.Builder(SilentCameraFreeActivity.this);
						alert.setTitle(R.string.config3title);
						alert.setView(wrapShortcutLayout);
						alert.setPositiveButton("OK", null);
						// Show the dialog without dimming the preview behind it
						alert.show().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					}
					return false;
				}
			});

			vhParent = new LinearLayout(this);
			vhParentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			vhChildParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			aspectText = new TextView(this);
			longText = new TextView(this);

			buttonParent = new LinearLayout(this);
			buttonParentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			topButtonParams = new LinearLayout.LayoutParams(dp80, dp80);
			bottomButtonParams = new LinearLayout.LayoutParams(dp80, dp80);

			leftParent = new LinearLayout(this);
			leftParentParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			stopbutton = new ImageView(this);
			resetbutton = new ImageView(this);

			rightParent = new LinearLayout(this);
			rightParentParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			shutterbutton = new ImageView(this);
			focusbutton = new ImageView(this);

			stopbutton.setImageResource(R.drawable.stop);
			stopbutton.setBackgroundResource(R.drawable.button_bg);
			stopbutton
			.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					onDeleteRunnable();

					if (isRapidShutter) {
						if (armFlag) {
							BackgroundSavetoReg savetoReg = new BackgroundSavetoReg();
							savetoReg.execute();
						} else if (!notGalleryFlag) {
							BackgroundRegTask regTask = new BackgroundRegTask();
							regTask.execute();
						}
					}
				}
			});
			resetbutton.setImageResource(R.drawable.reset);
			resetbutton.setBackgroundResource(R.drawable.button_bg);
			resetbutton
			.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					onReset();
				}
			});
			shutterbutton.setImageResource(R.drawable.shutter);
			shutterbutton.setBackgroundResource(R.drawable.button_bg);
			shutterbutton
			.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					if(!shutterLongClickFlag){
						if(!isShutter && !isRapidShutter){
							onShutter();
						}
					}
					shutterLongClickFlag = false;
				}
			});
			shutterbutton.setOnLongClickListener(new android.view.View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					shutterLongClickFlag = true;
					if (!browsingModeFlag && !isRapidShutter) {
						if (!rapidModeFlag) {
							timerTextParent.setVisibility(View.VISIBLE);
							leftParent.setVisibility(View.VISIBLE);
							rapidModeFlag = true;
						} else {
							timerTextParent.setVisibility(View.GONE);
							leftParent.setVisibility(View.GONE);
							handler.removeCallbacks(runnable);
							handler.removeCallbacks(runnable2);
							rapidModeFlag = false;
						}

						try {
							FileOutputStream fos = context.openFileOutput("RAPIDMODESETTINGS.txt", Context.MODE_PRIVATE);
							BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
							if (rapidModeFlag) {
								bw.write("RAPID");
							} else {
								bw.write("NORMAL");
							}
							bw.flush();
							bw.close();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					return false;
				}
			});
			focusbutton.setImageResource(R.drawable.autofocus);
			focusbutton.setBackgroundResource(R.drawable.button_bg);
			focusbutton
			.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					try {
						if (!focusLongClickFlag) {
							camera
							.autoFocus(new Camera.AutoFocusCallback() {
								public void onAutoFocus(
										boolean success, Camera camera) {
								}
							});
						} else {
							focusLongClickFlag = false;
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			});
			focusbutton
			.setOnLongClickListener(new android.view.View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					focusLongClickFlag = true;
					if (flashFlag) {
						try {
							if (params.getFlashMode().indexOf("auto") != -1) {
								Toast.makeText(SilentCameraFreeActivity.this,
										R.string.flashmode_notify_off,
										Toast.LENGTH_LONG).show();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						flashFlag = false;
					} else {
						try {
							List<String> flashMode = params
									.getSupportedFlashModes();
							params.setFlashMode(flashMode.get(Integer
									.parseInt(sp.getString(
											"flashmode_list", ""))));
							if (params.getFlashMode().indexOf("auto") != -1) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										SilentCameraFreeActivity.this);
								alert
								.setTitle(R.string.flashmode_notify_title);
								alert
								.setMessage(R.string.flashmode_notify_message);
								alert.setPositiveButton("OK", null);
								alert.show();
							}
							flashFlag = true;
							if (params.getFlashMode().indexOf("off") != -1) {
								flashFlag = false;
							}
						} catch (NumberFormatException e) {
							String strParams = params.flatten();
							if (strParams.indexOf("flash-mode-values=") != -1) {
								String flashModeString;
								int index = strParams.indexOf("flash-mode-values=") + "flash-mode-values=".length();
								int lastIndex = strParams.indexOf(";", index);
								try {
									flashModeString = strParams.substring(index, lastIndex);
								} catch (StringIndexOutOfBoundsException e1) {
									flashModeString = strParams.substring(index);
								}
								String[] flashModeEntries = flashModeString.split(",");
								if (flashModeEntries.length > 1) {
									if (Arrays.asList(flashModeEntries).contains("torch")) {
										params.setFlashMode("torch");
									} else if (Arrays.asList(flashModeEntries).contains("on")) {
										params.setFlashMode("on");
									}
								}
								flashFlag = true;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					try {
						camera.setParameters(params);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			if (osVersion > 7) {
				vSeekBarParent = new LinearLayout(this);
				vSeekBarParent
				.setBackgroundColor(Color.parseColor("#00000000"));
				vSeekBarParentParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				vSeekBarParentParams.gravity = Gravity.RIGHT;
				vSeekBarParentParams.topMargin = dp10;
				vSeekBarParentParams.bottomMargin = dp60;

				vSeekBar = new VerticalSeekBar(this);
				vSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBat,
							int progress, boolean fromUser) {
						try {
							params.setZoom(progress);
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						try {
							camera.setParameters(params);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				});
				vSeekBar.setPadding(dp15, 0, dp15, 0);
				Drawable progressDrawable = getResources().getDrawable(
						R.drawable.progressbase);
				vSeekBar.setProgressDrawable(progressDrawable);
				Drawable thumb = getResources().getDrawable(R.drawable.thumb);
				vSeekBar.setThumb(thumb);
				vSeekBarParams = new LinearLayout.LayoutParams(dp30,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			if (osVersion > 7) {
				eSeekBarParent = new LinearLayout(this);
				eSeekBarParent
				.setBackgroundColor(Color.parseColor("#00000000"));
				eSeekBarParentParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				eSeekBarParentParams.gravity = Gravity.LEFT;
				eSeekBarParentParams.topMargin = dp15;
				eSeekBarParentParams.bottomMargin = dp15;

				eSeekBarParams = new LinearLayout.LayoutParams(dp30,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			timerTextParent = new LinearLayout(this);
			timerTextParent.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (shortcutFlag) {
						onTimerShortCut();
					}
					return false;
				}
			});
			tTParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tTPChildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			timerText = new TextView(this);
			contiText = new TextView(this);
			repeatIntervalContiText = new TextView(this);

			wrapBrowsingLayout = new LinearLayout(this);

			wrapBrowsingLayout.setOrientation(LinearLayout.VERTICAL);
			wrapBrowsingLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			addressBarLayout = new LinearLayout(this);
			addressBarLayout.setPadding(dp7, dp7, dp7, dp7);
			addressBarLayout.setBackgroundResource(R.drawable.addressbarlayout_skin);
			addressBarLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, dp50);

			addressBarEditText = new EditText(this);
			addressBarEditText.setSingleLine();
			addressBarEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			addressBarEditText.setBackgroundResource(R.drawable.edittext_style);
			addressBarEditText.setPadding(dp7, 0, dp7, 0);
			addressBarEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v,
						int actionId,
						KeyEvent event) {
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							String url = " ";

							try {
								url = addressBarEditText.getText().toString().substring(2);
							} catch (java.lang.StringIndexOutOfBoundsException e) {

							}

							if(url.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")){
								webView.loadUrl(url);
							}else{
								final String searchUrl = "https://www.google.co.jp/search?q=" + addressBarEditText.getText().toString();
								webView.loadUrl(searchUrl);
							}

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					return false;
				}
			});
			addressBarEditText.setOnKeyListener(new EditText.OnKeyListener() {
				public boolean onKey(View v, int keyCode,
						KeyEvent event) {
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							webView.requestFocus(View.FOCUS_DOWN);
						}
					}
					return false;
				}
			});
			addressBarEditText.setSelectAllOnFocus(true);
			addressBarEditText.setPadding(dp7, 0, dp7, 0);
			addressBarEditTextParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			addressBarEditTextParams.rightMargin = dp7;

			addressBarEditTextBuilder = new SpannableStringBuilder();

			WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
			dummyBmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_web_browser_sm);

			toolButton = new ImageButton(this);
			toolButton.setImageResource(R.drawable.toolbutton);
			toolButton.setBackgroundResource(R.drawable.toolbutton_style);
			toolButtonParams = new LinearLayout.LayoutParams(dp36, LayoutParams.MATCH_PARENT);
			toolButton
			.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (!toolButtonCancelFlag) {
						onBrowserMenu();
					} else {
						webView.stopLoading();
					}
				}
			});

			webView = new WebView(this);
			webView.requestFocus(View.FOCUS_DOWN);
			webViewParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			fakeandAdParent = new LinearLayout(this);
			fakeandAdParentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			fakeParent = new LinearLayout(this);
			fakeParentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			fakeChildTop = new LinearLayout(this);
			fakeChildTopParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fakeChildTopParams.gravity = Gravity.RIGHT;

			fakeChildBottom = new LinearLayout(this);
			fakeChildBottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fakeChildBottomParams.gravity = Gravity.RIGHT;

			bButtonParams = new LinearLayout.LayoutParams(dp50, dp50);
			bStopButton = new ImageView(this);
			bResetButton = new ImageView(this);
			bAutoShutterButton = new ImageView(this);
			bAutoFocusButton = new ImageView(this);
			bShutterButton = new ImageView(this);
			bBackButton = new ImageView(this);
			bOpenButton = new ImageView(this);

			if (osVersion > 7) {
				bZoomOutButton = new ImageView(this);
				bZoomInButton = new ImageView(this);
			}

			bStopButton.setImageResource(R.drawable.b_stop);
			bStopButton.setBackgroundResource(R.drawable.b_button_bg);
			bStopButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					onDeleteRunnable();

					if (isRapidShutter) {
						if (armFlag) {
							BackgroundSavetoReg savetoReg = new BackgroundSavetoReg();
							savetoReg.execute();
						} else if (!notGalleryFlag) {
							BackgroundRegTask regTask = new BackgroundRegTask();
							regTask.execute();
						}
					}
				}
			});
			bResetButton.setImageResource(R.drawable.b_reset);
			bResetButton.setBackgroundResource(R.drawable.b_button_bg);
			bResetButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					onReset();
				}
			});
			bAutoFocusButton.setImageResource(R.drawable.b_autofocus);
			bAutoFocusButton.setBackgroundResource(R.drawable.b_button_bg);
			bAutoFocusButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (!focusLongClickFlag) {
							camera.autoFocus(new Camera.AutoFocusCallback() {
								public void onAutoFocus(boolean success, Camera camera) {
								}
							});
						} else {
							focusLongClickFlag = false;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			});
			bAutoFocusButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					focusLongClickFlag = true;
					if (flashFlag) {
						try {
							if (params.getFlashMode().indexOf("auto") != -1) {
								Toast.makeText(SilentCameraFreeActivity.this,
										R.string.flashmode_notify_off,
										Toast.LENGTH_LONG).show();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						flashFlag = false;
					} else {
						try {
							List<String> flashMode = params.getSupportedFlashModes();
							params.setFlashMode(flashMode.get(Integer.parseInt(sp.getString("flashmode_list", ""))));
							if (params.getFlashMode().indexOf("auto") != -1) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										SilentCameraFreeActivity.this);
								alert.setTitle(R.string.flashmode_notify_title);
								alert.setMessage(R.string.flashmode_notify_message);
								alert.setPositiveButton("OK", null);
								alert.show();
							}
							flashFlag = true;
							if (params.getFlashMode().indexOf("off") != -1) {
								flashFlag = false;
							}
						} catch (NumberFormatException e) {
							String strParams = params.flatten();
							if (strParams.indexOf("flash-mode-values=") != -1) {
								String flashModeString;
								int index = strParams.indexOf(
										"flash-mode-values=")
										+ "flash-mode-values=".length();
								int lastIndex = strParams
										.indexOf(";", index);
								try {
									flashModeString = strParams
											.substring(index,
													lastIndex);
								} catch (StringIndexOutOfBoundsException e1) {
									flashModeString = strParams
											.substring(index);
								}
								String[] flashModeEntries = flashModeString
										.split(",");
								if (flashModeEntries.length > 1) {
									if (Arrays
											.asList(flashModeEntries)
											.contains("torch")) {
										params
										.setFlashMode("torch");
									} else if (Arrays
											.asList(flashModeEntries)
											.contains("on")) {
										params.setFlashMode("on");
									}
								}
								flashFlag = true;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					try {
						camera.setParameters(params);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			bAutoShutterButton.setImageResource(R.drawable.b_autoshutter);
			bAutoShutterButton.setBackgroundResource(R.drawable.b_button_bg);
			bAutoShutterButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (!isShutter && !nagaraRapidModeFlag) {
						nagaraRapidModeFlag = true;
						onShutter();
					}
				}
			});
			bAutoShutterButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					onTimerShortCut();
					return false;
				}
			});
			bShutterButton.setImageResource(R.drawable.b_shutter);
			bShutterButton.setBackgroundResource(R.drawable.b_button_bg);
			bShutterButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (!isShutter && !nagaraRapidModeFlag) {
						onShutter();
					}
				}
			});
			bBackButton.setImageResource(R.drawable.b_back);
			bBackButton.setBackgroundResource(R.drawable.b_button_bg);
			bBackButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (movieView == null && customViewCallback == null) {
							if (webView.canGoBack()) {
								webView.goBack();
							}
						} else {
							parentLayout.removeView(movieView);
							movieView = null;
							movieViewFlag = false;
							customViewCallback.onCustomViewHidden();
							customViewCallback = null;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			});
			bOpenButton.setImageResource(R.drawable.b_open);
			bOpenButton.setBackgroundResource(R.drawable.b_button_bg);
			bOpenButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {

					if (nagaraRapidModeFlag) {
						onDeleteRunnable();

						if (armFlag) {
							BackgroundSavetoReg savetoReg = new BackgroundSavetoReg();
							savetoReg.execute();
						} else if (!notGalleryFlag) {
							BackgroundRegTask regTask = new BackgroundRegTask();
							regTask.execute();
						}
						isRapidShutter = false;
						nagaraRapidModeFlag = false;
					}

					if (!addressBarFlag) {
						if (!isShutter && !nagaraRapidModeFlag) {
							try {
								if (bOpenButtonFlag) {
									if (!stopButtonFlag) {
										bStopButton
										.setVisibility(View.VISIBLE);
									}
									if (!resetButtonFlag) {
										bResetButton
										.setVisibility(View.VISIBLE);
									}
									if (!autoFocusButtonFlag) {
										bAutoFocusButton
										.setVisibility(View.VISIBLE);
									}
									if (!autoShutterButtonFlag) {
										bAutoShutterButton
										.setVisibility(View.VISIBLE);
									}
									if (!shutterButtonFlag) {
										bShutterButton
										.setVisibility(View.VISIBLE);
									}
									if (osVersion > 7) {
										if (!zoomInButtonFlag) {
											bZoomInButton
											.setVisibility(View.VISIBLE);
										}
										if (!zoomOutButtonFlag) {
											bZoomOutButton
											.setVisibility(View.VISIBLE);
										}
									}
									zoomValue = 0;
									cameraPreview.setVisibility(View.VISIBLE);
									bOpenButtonFlag = false;
								} else {
									if (!stopButtonFlag) {
										bStopButton
										.setVisibility(View.GONE);
									}
									if (!resetButtonFlag) {
										bResetButton
										.setVisibility(View.GONE);
									}
									if (!autoFocusButtonFlag) {
										bAutoFocusButton
										.setVisibility(View.GONE);
									}
									if (!autoShutterButtonFlag) {
										bAutoShutterButton
										.setVisibility(View.GONE);
									}
									if (!shutterButtonFlag) {
										bShutterButton
										.setVisibility(View.GONE);
									}
									if (osVersion > 7) {
										if (!zoomInButtonFlag) {
											bZoomInButton
											.setVisibility(View.GONE);
										}
										if (!zoomOutButtonFlag) {
											bZoomOutButton
											.setVisibility(View.GONE);
										}
									}
									cameraPreview.setVisibility(View.GONE);
									bOpenButtonFlag = true;
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					} else {
						addressBarFlag = false;
					}
				}
			});
			bOpenButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (addressBarLayout.getVisibility() == View.GONE) {
						addressBarLayout.setVisibility(View.VISIBLE);
					} else {
						addressBarLayout.setVisibility(View.GONE);
					}
					addressBarFlag = true;
					return false;
				}
			});

			if (osVersion > 7) {
				bZoomOutButton.setImageResource(R.drawable.b_zoomout);
				bZoomOutButton.setBackgroundResource(R.drawable.b_button_bg);
				bZoomOutButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (!exposureButtonFlag) {
								if (zoomValue > 0) {
									zoomValue--;
								}
								params.setZoom(zoomValue);
							} else {
								if (minExposureValue < exposureValue) {
									exposureValue--;
								}
								params.setExposureCompensation(exposureValue);
								addressBarEditText.setText(getString(R.string.exposure_button) + Integer.toString(exposureValue));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						try {
							camera.setParameters(params);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				});
				bZoomOutButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						if (exposureFlag) {
							if (!exposureButtonFlag) {
								exposureButtonFlag = true;
								Toast.makeText(
										SilentCameraFreeActivity.this,
										R.string.exposure_button_mode,
										Toast.LENGTH_SHORT).show();
							} else {
								exposureButtonFlag = false;
								Toast.makeText(
										SilentCameraFreeActivity.this,
										R.string.zoom_button_mode,
										Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
				bZoomInButton.setImageResource(R.drawable.b_zoomin);
				bZoomInButton.setBackgroundResource(R.drawable.b_button_bg);
				bZoomInButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (!exposureButtonFlag) {
								if (zoomValue < zoomRatios.size()) {
									zoomValue++;
								}
								params.setZoom(zoomValue);
							} else {
								if (maxExposureValue > exposureValue) {
									exposureValue++;
								}
								params.setExposureCompensation(exposureValue);
								addressBarEditText.setText(getString(R.string.exposure_button) + Integer.toString(exposureValue));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						try {
							camera.setParameters(params);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				});
				bZoomInButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						if (exposureFlag) {
							if (!exposureButtonFlag) {
								exposureButtonFlag = true;
								Toast.makeText(
										SilentCameraFreeActivity.this,
										R.string.exposure_button_mode,
										Toast.LENGTH_SHORT).show();
							} else {
								exposureButtonFlag = false;
								Toast.makeText(
										SilentCameraFreeActivity.this,
										R.string.zoom_button_mode,
										Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
			}
			previewImage = new ImageView(this);
			previewImage
			.setBackgroundResource(R.drawable.imageview_border);
			dateFormat = new SimpleDateFormat("yyyy_MMdd_HH_mm_ss_SSS");
			vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			contentValues = new ContentValues();
			contentResolver = getContentResolver();

			pBarParent = new FrameLayout(this);
			pBarParentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, dp9);
			progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBarParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, dp5);

			progressDialog = new ProgressDialog(this);

			bookmarkPath = filePath + "data/bookmark";

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}

			File cameraFile = new File(filePath + "data");
			if (!cameraFile.exists()) {
				cameraFile.mkdir();
			}

			try {
				FileInputStream fisp = new FileInputStream(bookmarkPath);
				ObjectInputStream ois = new ObjectInputStream(fisp);
				bookmarkList = (ArrayList) ois.readObject();
				ois.close();
				fisp.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			historyPath = filePath + "data/history";

			try {
				FileInputStream fisp = new FileInputStream(historyPath);
				ObjectInputStream ois = new ObjectInputStream(fisp);
				historyList = (ArrayList) ois.readObject();
				ois.close();
				fisp.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			adLayout = new LinearLayout(this);
			int adSize;
			if (display.getWidth() > display.getHeight()) {
				adSize = display.getHeight();
			} else {
				adSize = display.getWidth();
			}
			adParams = new FrameLayout.LayoutParams(adSize, dp50);

			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			Tracker t = getTracker(
					SilentCameraFreeActivity.TrackerName.APP_TRACKER);
			t.setScreenName("Main");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (OutOfMemoryError om) {
			// Retry creation a limited number of times
			reStartTimes++;
			if (reStartTimes <= 15) {
				onCreateSilentCamera();
			}

		} catch (Exception e) {
			reStartTimes++;
			if (reStartTimes <= 15) {
				onCreateSilentCamera();
			}
		}
	}
}

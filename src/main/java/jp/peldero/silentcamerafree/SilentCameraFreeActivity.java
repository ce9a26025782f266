package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registered as a SensorEventListener only in camera mode with autoAspectFlag set (see onResume);
 * the orientation readings feed sensorFlag, which decides whether a captured frame is stored as
 * vertical.
 */
public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	// ネイティブコード・ライブラリの読み込み
	static {
		// Supplies the native rgbPreview and yuvtoRGB declared near the end of the class.
		// savePicture catches UnsatisfiedLinkError around rgbPreview, and yuvtoRGB is only reached
		// when osVersion is 7 or lower.
		System.loadLibrary("save-jni");
	}

	// 撮影した画像とその日時の組
	private class TodayBmp {
		/**
		 * The Date stored here is the same object savePicture adds to todayList, so the file name
		 * BackgroundSaveTask derives from it matches the _data path BackgroundRegTask later
		 * registers through the same dateFormat.
		 */
		private Bitmap bitmap;
		private Date today;

		public TodayBmp(Bitmap bitmap, Date today) {
			this.bitmap = bitmap;
			this.today = today;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public Date getDate() {
			return today;
		}
	}

	/**
	 * Keys of the mTrackers cache; getTracker builds APP_TRACKER from the property id and the
	 * other two from XML tracker configurations.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

	/**
	 * Request code for the upload chooser started by MyWebChromeClient.openFileChooser;
	 * onActivityResult hands the chosen Uri to mUploadMessage.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request code shared by the bookmark and history list screens; a RESULT_OK reply carries a
	 * URL extra that onActivityResult loads into webView.
	 */
	private static final int PAGE_REQUEST = 0;

	// 画面に表示されるパーツ
	private ImageButton toolButton;
	private ImageView shutterbutton;
	private ImageView stopbutton;
	private ImageView resetbutton;
	private ImageView previewImage;
	private ImageView focusbutton;
	private ImageView bAutoFocusButton;
	private ImageView bAutoShutterButton;
	private ImageView bBackButton;
	private ImageView bOpenButton;
	private ImageView bResetButton;
	private ImageView bShutterButton;
	private ImageView bStopButton;
	private ImageView bZoomInButton;
	private ImageView bZoomOutButton;
	private SurfaceView cameraPreview;
	private WebView webView;
	private VerticalSeekBar vSeekBar;
	private VerticalSeekBar eSeekBar;
	private LinearLayout timerTextParent;
	private TextView timerText;
	private TextView repeatIntervalContiText;
	private LinearLayout adLayout;
	private LinearLayout vSeekBarParent;
	private LinearLayout leftParent;
	private LinearLayout rightParent;
	private LinearLayout eSeekBarParent;
	private LinearLayout buttonParent;
	private LinearLayout fakeParent;
	private LinearLayout fakeChildTop;
	private LinearLayout fakeChildBottom;
	private LinearLayout fakeandAdParent;
	private LinearLayout vhParent;
	private LinearLayout addressBarLayout;
	private LinearLayout wrapBrowsingLayout;
	private AdView adView;
	private TextView longText;
	private FrameLayout parentLayout;
	private FrameLayout pBarParent;
	private FrameLayout.LayoutParams timerTextParentParams;
	private FrameLayout.LayoutParams vSeekBarParentParams;
	private FrameLayout.LayoutParams eSeekBarParentParams;
	private FrameLayout.LayoutParams buttonParentParams;
	private FrameLayout.LayoutParams vhParentParams;
	private FrameLayout.LayoutParams wrapBrowsingLayoutParams;
	private FrameLayout.LayoutParams layoutParams;
	private View movieView;
	private ValueCallback<Uri> mUploadMessage;
	private WebChromeClient.CustomViewCallback customViewCallback;

	private EditText addressBarEditText;
	private SpannableStringBuilder addressBarEditTextBuilder;
	private FrameLayout.LayoutParams pBarParentParams;
	private ProgressBar progressBar;
	private FrameLayout.LayoutParams progressBarParams;
	private LinearLayout.LayoutParams addressBarLayoutParams;
	private LinearLayout.LayoutParams addressBarEditTextParams;
	/**
	 * Seconds still to count down before a rapid sequence starts shooting; timerRunnable lowers it
	 * by one per REPEAT_INTERVAL_TIMER tick, and resetSecond holds the value to restore.
	 */
	private int second;

	private ProgressDialog progressDialog;

	/**
	 * Opened in surfaceCreated and released, then set to null, in surfaceDestroyed and onMenu4.
	 * Every other user must expect null between a release and the next surface creation, and most
	 * callers wrap their use in a catch of NullPointerException or RuntimeException.
	 */
	private Camera camera = null;							// カメラオブジェクト
	/**
	 * Most recent full-size ARGB bitmap made by the Java converter, or by BackgroundSaveNDK on the
	 * SDK 7 path; BackgroundRegTask recycles it and sets it to null.
	 */
	private Bitmap bmp;
	/**
	 * Shown in previewImage by savePreviewImage when shutterActionFlag is 0; on the native path
	 * createPreviewBmp replaces it with a reduced thumbnail.
	 */
	private Bitmap previewBmp;								// プレビュー用Bitmap
	/**
	 * Icon decoded once from resources; it stands in for a missing favicon in the address bar, in
	 * bookmarks and in history entries.
	 */
	private Bitmap dummyBmp;
	private BitmapDrawable faviconDrawable;
	private Matrix matrix;
	/**
	 * Reflection handle reused for WebSettings.setDomStorageEnabled and
	 * Camera.setDisplayOrientation; when a lookup fails it keeps whatever it last held.
	 */
	private Method method;
	/**
	 * Pattern year_monthday_hour_minute_second_millis. Every file name and every MediaStore title
	 * comes from this one formatter, so a name written by a save task and the name registered
	 * later agree as long as both format the same instant.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * One ContentValues shared by all registration loops. Each insert overwrites the keys it sets,
	 * so a key set for one picture stays for the next unless it is removed, as the orientation key
	 * is.
	 */
	private ContentValues contentValues;
	private ContentResolver contentResolver;
	private ArrayList<TodayBmp> todayBmpList = new ArrayList<TodayBmp>();			// 今日作った写真
	/**
	 * Capture dates of frames written on the Java path, in shot order; BackgroundRegTask registers
	 * one MediaStore row per entry and then clears the list.
	 */
	private ArrayList<Date> todayList = new ArrayList<Date>();
	/**
	 * Per-frame copy of sensorFlag on the native path. BackgroundSaveNDK appends it together with
	 * dateList, so index i of both lists describes the same picture.
	 */
	private ArrayList<Boolean> sensorFlagList = new ArrayList<Boolean>();
	/**
	 * Capture times in epoch milliseconds. On the Java path this list runs parallel to todayList
	 * and supplies the MediaStore date columns; on the native path it is the only record, and its
	 * entries also name the files.
	 */
	private ArrayList<Long> dateList = new ArrayList<Long>();

	// フラグ
	private boolean shutterButtonFlag;
	/**
	 * Loaded in onResume from the matching *button_check preference. Like shutterButtonFlag above
	 * and the stop, auto-focus, auto-shutter, zoom, back and open flags, true keeps the matching
	 * browsing-mode button GONE.
	 */
	private boolean resetButtonFlag;
	private boolean stopButtonFlag;
	private boolean autoFocusButtonFlag;
	private boolean autoShutterButtonFlag;
	/**
	 * When true, single shots and the start of a timed sequence wait for an autoFocus callback
	 * before the frame is grabbed.
	 */
	private boolean autoFocusShutterFlag;
	/**
	 * Set by a long press on a focus button. Because the long-press listeners return false, a
	 * click still follows, and this flag makes that click clear the flag instead of starting
	 * autofocus.
	 */
	private boolean focusLongClickFlag;
	/**
	 * Same role for the shutter button: the click after a long press that toggled rapid mode does
	 * not shoot. The volume-up handler also reads and clears it.
	 */
	private boolean shutterLongClickFlag;
	private boolean openButtonFlag;
	private boolean browsingKeepFlag;
	private boolean volumeFlag;				// 音量キーフラグ
	/**
	 * True from onShutter until the shot or sequence ends; a save task, the end of the burst or
	 * onDeleteRunnable clears it. onShutter and the shutter buttons refuse to start while it is
	 * set.
	 */
	private boolean isShutter;
	/**
	 * True while a timed or burst sequence runs; the stop, reset and menu paths check it to decide
	 * whether the frames saved so far must still be registered.
	 */
	private boolean isRapidShutter;
	/**
	 * Read from gallerybug_check; onMenu1 then uses generic image intents instead of trying named
	 * gallery activities.
	 */
	private boolean galleryBugFixFlag;
	private boolean zoomHiddenFlag;
	private boolean normalKeepFlag;
	/**
	 * Browsing-mode counterpart of rapidModeFlag. The auto-shutter button or volume down sets it
	 * for one sequence, and it is cleared when that sequence ends or is stopped.
	 */
	private boolean nagaraRapidModeFlag;
	/**
	 * Camera-mode rapid setting, toggled by a long press on the shutter and stored in
	 * RAPIDMODESETTINGS.txt as RAPID or NORMAL so it survives a restart.
	 */
	private boolean rapidModeFlag;
	private boolean backButtonFlag;
	/**
	 * Latest orientation verdict from onSensorChanged, reset to false in onResume and read at
	 * capture time to decide whether the picture is rotated or tagged as vertical.
	 */
	private boolean sensorFlag;
	private boolean shortcutFlag;
	/**
	 * Selects whether BackgroundChange builds the browsing layout or the camera layout.
	 */
	private boolean browsingModeFlag;
	/**
	 * True from onCreate until the first BackgroundChange finishes. onResume starts
	 * BackgroundChange only while it is true, and re-adds the banner only once it is false.
	 */
	private boolean modeChangeFlag;
	private boolean browsingVerticalFlag;
	private boolean exposureFlag;
	/**
	 * When true, the browsing zoom buttons step exposure compensation instead of zoom; a long
	 * press on either button toggles it while exposureFlag is set.
	 */
	private boolean exposureButtonFlag;
	private boolean notGalleryFlag;
	/**
	 * Only read on SDK 9 or higher. It selects camera index 1 in surfaceCreated and swaps the 90
	 * degree rotations for 270, or for 180 on the camera-mode thumbnail.
	 */
	private boolean incameraFlag;
	/**
	 * When set, each rapid sequence writes into a new subfolder of saveFolderPath named SC plus
	 * the start time, and filePath points there until the sequence is registered.
	 */
	private boolean otherFolderFlag;
	private boolean zoomOutButtonFlag;
	private boolean zoomInButtonFlag;
	private boolean movieViewFlag;
	/**
	 * Chooses the frame-saving path. True hands raw NV21 bytes to BackgroundSaveNDK and registers
	 * with BackgroundSavetoReg; false converts in Java and uses BackgroundSaveTask and
	 * BackgroundRegTask.
	 */
	private boolean nativeSaveFlag;
	/**
	 * When true, every burst frame waits for its own autoFocus callback before the preview
	 * callback is armed.
	 */
	private boolean rapidAutoFocusFlag;
	/**
	 * Treats every camera-mode picture as vertical, whatever the sensor reports.
	 */
	private boolean fixedVerticalFlag;
	/**
	 * Tracks whether the focus long press last switched the flash on; the next long press then
	 * switches it off.
	 */
	private boolean flashFlag;
	private boolean historyFlag;
	/**
	 * True while the browsing open button has hidden the compact buttons and the small preview;
	 * the preference-driven visibility updates skip those buttons while it is set.
	 */
	private boolean bOpenButtonFlag;
	/**
	 * Set by a long press on the open button. The click that follows the long press only clears
	 * it, so toggling the address bar does not also toggle the buttons.
	 */
	private boolean addressBarFlag;
	private boolean autoAspectFlag;
	private boolean backKeyFlag;
	private boolean clearCacheFlag;
	/**
	 * True between onPageStarted and onPageFinished; the tool button then stops loading instead of
	 * opening the browser menu.
	 */
	private boolean toolButtonCancelFlag;
	/**
	 * True when the default locale's language code contains ja; it selects the Japanese help pages
	 * and the fallback home page.
	 */
	private boolean isJP;


	// 数字系の値
	private int todayBmpCount;
	/**
	 * Frames still to take in the current burst; burstRunnable counts it down to 0, and resetConti
	 * holds the value to restore.
	 */
	private int conti;
	/**
	 * Counts failed attempts of onCreateSilentCamera. Each failure increments it and retries while
	 * it is at most 15, so the first failure gives 1 and a retry, and the sixteenth gives 16 and
	 * stops.
	 */
	private int reStartTimes;
	private int resetSecond;
	private int resetConti;
	/**
	 * Exposure range read from the camera in SurfaceHolderTask when exposureFlag is set;
	 * extentExposureValue is max minus min and sizes the exposure bar.
	 */
	private int maxExposureValue;
	private int minExposureValue;
	/**
	 * Current compensation stepped by the browsing zoom buttons in exposure mode. It is kept
	 * between minExposureValue and maxExposureValue and reset to 0 in browsing-mode onPostExecute.
	 */
	private int exposureValue;
	private int extentExposureValue;
	/**
	 * Parsed from shutter_action: 0 shows the thumbnail, 1 saves silently and 2 vibrates for 50
	 * ms. Any other value leaves the frame unsaved, since the callback has already unregistered
	 * itself.
	 */
	private int shutterActionFlag;
	private int sceneInt;
	private int whiteInt;
	private int colorInt;
	/**
	 * Build.VERSION.SDK_INT. Above 7 it enables the zoom and exposure controls and the YuvImage
	 * path; 9 or more enables the choice of camera index.
	 */
	private int osVersion;
	/**
	 * Pixel sizes read in onCreate from the size_*dp dimension resources and truncated to int;
	 * used for margins, paddings and button sizes.
	 */
	private int dp5;
	private int dp7;
	private int dp9;
	private int dp10;
	private int dp15;
	private int dp18;
	private int dp30;
	private int dp36;
	private int dp50;
	private int dp55;
	private int dp60;
	private int dp80;
	private int dp320;
	private int focusInt;
	/**
	 * Preview frame size actually set on the camera. These stay fixed while size is later rescaled
	 * to the screen, and every frame decoder (the Java loop, YuvImage and the native calls) relies
	 * on them matching the NV21 buffer.
	 */
	private int prewidth;
	private int preheight;
	/**
	 * Divisor for the small browsing preview, from fake_size with default 4. A value of 0 puts the
	 * preview under the browser layout and is then treated as 4 for sizing.
	 */
	private int fakeSize;
	private int fakeSizeHeight;
	private int fakeSizeWidth;

	/**
	 * Last orientation reading in degrees, taken from SensorEvent.values[0].
	 */
	private double azimuth;
	/**
	 * Countdown tick in milliseconds and the default gap between burst frames; repeatIntervalConti
	 * starts from it until contiwait_set is read.
	 */
	private final int REPEAT_INTERVAL_TIMER  =  1000;
	private int repeatIntervalConti = REPEAT_INTERVAL_TIMER;
	/**
	 * Zoom index stepped by the browsing zoom buttons, from 0 up to zoomRatios.size() - 1, and set
	 * back to 0 when the layout is rebuilt or the activity resumes.
	 */
	private int zoomValue;
	private int antiInt;
	/**
	 * Downscale factor for the native thumbnail, chosen in SurfaceHolderTask as 1, 2 or 4; the
	 * thumbnail buffer is prewidth/scaleSize by preheight/scaleSize.
	 */
	private int scaleSize = 1;

	// 時間の計測用ハンドラ
	private Handler handler;

	// センサー
	private SensorManager sensorManager;

	// スケジュールされるタイマー
	private Runnable timerRunnable;
	/**
	 * burstRunnable reruns once per burst frame, and previewWaitRunnable hides the single-shot
	 * thumbnail. All three are posted on handler, so they run on the main thread.
	 */
	private Runnable burstRunnable;
	private Runnable previewWaitRunnable;

	// 設定情報
	private static SharedPreferences sp;

	// ディスプレイ情報を受け取る
	private Display display;

	/**
	 * onCreateSilentCamera reads the serialized ArrayList<PageData> files under filePath + data/
	 * into these lists, and every change rewrites the whole list to its file.
	 */
	private ArrayList<PageData> bookmarkList = new ArrayList<PageData>();
	private ArrayList<PageData> historyList = new ArrayList<PageData>();

	// システムサービス
	private Vibrator vib;

	// ズーム倍率配列
	private List<Integer> zoomRatios;

	/**
	 * Same object as this; it is used for the private-file calls made from inner classes.
	 */
	private Context context = this;

	// サポートされているカメラ解像度とアスペクト比のリスト
	private List<Camera.Size> supportedSizes;
	/**
	 * One Parameters object taken in surfaceCreated. Every control mutates it and pushes the whole
	 * set with camera.setParameters, so a value changed here reaches the camera only on the next
	 * setParameters.
	 */
	private Camera.Parameters params;
	/**
	 * Preview size chosen in SurfaceHolderTask. It is an element of the supported-size list and is
	 * changed in place, first to the saved size and then rescaled to the screen, while prewidth
	 * and preheight keep the frame size.
	 */
	private Camera.Size size;
	private Camera.Size lastSize;
	/**
	 * Width and height of each supported preview size, indexed like the save_size preference.
	 */
	private int[] supportSizeWidth;
	private int[] supportSizeHeight;

	// 文字列
	static final String MATCH_URL = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	/**
	 * Folder, with trailing slash, where the next picture is written. onResume sets it to
	 * saveFolderPath, a rapid sequence with otherFolderFlag points it at a subfolder, and the
	 * registration tasks set it back.
	 */
	private String filePath;
	private String saveFolderPath;
	private String historyPath;
	private String bookmarkPath;
	private String homePageUrl;
	/**
	 * PNG bytes of the icon for the bookmark being added, filled by the browser menu before the
	 * edit dialog opens.
	 */
	private byte[] mBitmapArray;

	private TextView aspectText;
	private TextView contiText;

	// 画面サイズレイアウトプロパティ
	private FrameLayout.LayoutParams cameraPreviewParams;
	private LinearLayout.LayoutParams vSeekBarParams;
	private LinearLayout.LayoutParams eSeekBarParams;
	private LinearLayout.LayoutParams timerTextChildParams;
	private LinearLayout.LayoutParams vhChildParams;
	private LinearLayout.LayoutParams topButtonParams;
	private LinearLayout.LayoutParams bButtonParams;
	private LinearLayout.LayoutParams bottomButtonParams;
	private LinearLayout.LayoutParams fakeParentParams;
	private LinearLayout.LayoutParams fakeChildTopParams;
	private LinearLayout.LayoutParams fakeChildBottomParams;
	private FrameLayout.LayoutParams fakeandAdParentParams;
	private LinearLayout.LayoutParams rightParentParams;
	private LinearLayout.LayoutParams leftParentParams;
	private LinearLayout.LayoutParams toolButtonParams;
	private FrameLayout.LayoutParams adParams;
	private LinearLayout.LayoutParams webViewParams;

	private final String PROPERTY_ID = "UA-00000000-0";
	/**
	 * Filled lazily by getTracker, one Tracker per TrackerName.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// カメラプレビュー用サーフェスのコールバック
	private SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		// If the second attempt also throws, the activity finishes with a toast. SurfaceHolderTask
		// is started in every case and does the parameter work off the UI thread.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 初回のオープンに失敗した場合はもう一度だけ試す
			try {
				// Camera.open(int) exists from SDK 9, so the index choice is only made there;
				// otherwise the default camera opens.
				if (osVersion >= 9 && incameraFlag) {
					camera = Camera.open(1);
				} else {
					camera = Camera.open();
				}
				params = camera.getParameters();
			} catch (RuntimeException e) {
				try {
					if (osVersion >= 9 && incameraFlag) {
						camera = Camera.open(1);
					} else {
						camera = Camera.open();
					}
					params = camera.getParameters();
				} catch (RuntimeException e1) {
					finish();
					Toast.makeText(SilentCameraFreeActivity.this,
							getString(R.string.camera_open_error),
							Toast.LENGTH_LONG).show();
				}
			}
			new SurfaceHolderTask().execute(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		// Stops and releases the camera whenever the preview surface is destroyed. This happens,
		// for example, when onMenu4 removes the views after it has already released the camera;
		// the resulting NullPointerException is only logged.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	// プレビューフレームを保存するコールバック
	private final Camera.PreviewCallback savePreviewImage = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Unregistering at once makes the callback one-shot: each
			// setPreviewCallback(savePreviewImage) call saves exactly one frame, and a burst
			// re-arms it for every frame.
			camera.setPreviewCallback(null);
			switch (shutterActionFlag) {
				case 0:
					saveCard(data);
					previewImage.setVisibility(View.VISIBLE);
					previewImage.setImageBitmap(previewBmp);
					// The thumbnail hides itself only after single shots; during rapid sequences
					// it stays until a registration task clears it.
					if ((browsingModeFlag && !nagaraRapidModeFlag)
							|| (!browsingModeFlag && !rapidModeFlag)) {
						// The thumbnail is hidden 1.5 s later, by a post to handler (created in onCreate
						// on the main thread).
						previewWaitRunnable = new Runnable() {
							@Override
							public void run() {
								previewImage.setImageBitmap(null);
								previewImage.setVisibility(View.GONE);
								handler.removeCallbacks(previewWaitRunnable);
							}
						};
						handler.postDelayed(previewWaitRunnable, 1500L);
					}
					break;
				case 1:
					saveCard(data);
					break;
				case 2:
					vib.vibrate(50L);
					saveCard(data);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Creates each tracker on first request and returns the cached one afterwards; synchronized so
	 * two threads cannot both create a tracker for the same key.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {	
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker;
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker(PROPERTY_ID);

			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				tracker = analytics.newTracker(R.xml.global_tracker);
			} else {
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, tracker);

		}
		return mTrackers.get(trackerId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// nativeSaveFlag is set when os.arch contains arm in any of the three listed cases, contains 86
		// (this matches both x86 and x86_64), or contains mips.
		String osArch = System.getProperty("os.arch");
		if (osArch.indexOf("arm") != -1 || osArch.indexOf("ARM") != -1
			|| osArch.indexOf("Arm") != -1 || osArch.indexOf("86") != -1
			|| osArch.indexOf("mips") != -1) {
			nativeSaveFlag = true;
		}
		// modeChangeFlag starts true so the first onResume builds the layout through
		// BackgroundChange.
		osVersion = Build.VERSION.SDK_INT;
		modeChangeFlag = true;
		// Window features must be requested before setContentView, which follows further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //プログレスバー利用

		// ディスプレイ情報を取得
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Created on the main thread, so every Runnable posted to it (countdown, burst, thumbnail
		// hide) runs on the UI thread.
		handler = new Handler();
		// Creates the top save folder at once; mkdir makes only the last path level, so its parent
		// must already exist.
		filePath = getExternalStoragePath();
		File newdir = new File(filePath);
		if(!newdir.exists()){
			newdir.mkdir();
		}
		if (Locale.getDefault().getLanguage().indexOf("ja") != -1) {
			isJP = true;
		} else {
			isJP = false;
		}

		// モード設定ファイルのない場合の例外処理(カメラモードを初期状態とする)
		// On first run the mode file is written with "CAMERA", so the read below finds a file and
		// starts in camera mode.
		File modeSettingsFile = new File(context.getFilesDir().getPath() + "/" + "MODESETTINGS.txt");
		if (!modeSettingsFile.exists()) {
			FileOutputStream fos;
			BufferedWriter bw;
			String mode = "CAMERA";
			try {
				fos = context.openFileOutput("MODESETTINGS.txt",Context.MODE_PRIVATE);
				bw = new BufferedWriter(new OutputStreamWriter(fos));
				bw.write(mode);
				browsingModeFlag = false;
				bw.flush();
				bw.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// モード取得
		try {
			// Reads the first line of the mode file: CAMERA gives full-screen landscape camera
			// mode, and any other text gives portrait browsing mode. An empty file makes readLine
			// return null, and the NullPointerException branch falls back to camera mode.
			FileInputStream fis = context.openFileInput("MODESETTINGS.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String str = br.readLine();
			if (str.indexOf("CAMERA") != -1) {
				browsingModeFlag = false;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				browsingModeFlag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			br.close();
			fis.close();
		} catch (NullPointerException e) {
			browsingModeFlag = false;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// ラピッドモード取得
		try {
			// A missing rapid file on first run throws FileNotFoundException and leaves
			// rapidModeFlag false; an empty file gives null and the same result.
			FileInputStream fis = context.openFileInput("RAPIDMODESETTINGS.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String str = br.readLine();
			if (str.indexOf("RAPID") != -1) {
				rapidModeFlag = true;
			} else {
				rapidModeFlag = false;
			}
			br.close();
			fis.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 各種設定の取得
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// getDimension returns pixels for the current density; the cast drops the fraction.
		dp5 = (int) getResources().getDimension(R.dimen.size_5dp);
		dp7 = (int) getResources().getDimension(R.dimen.size_7dp);
		dp9 = (int) getResources().getDimension(R.dimen.size_9dp);
		dp10 = (int) getResources().getDimension(R.dimen.size_10dp);
		dp15 = (int) getResources().getDimension(R.dimen.size_15dp);
		dp18 = (int) getResources().getDimension(R.dimen.size_18dp);
		dp30 = (int) getResources().getDimension(R.dimen.size_30dp);
		dp36 = (int) getResources().getDimension(R.dimen.size_36dp);
		dp50 = (int) getResources().getDimension(R.dimen.size_50dp);
		dp55 = (int) getResources().getDimension(R.dimen.size_55dp);
		dp60 = (int) getResources().getDimension(R.dimen.size_60dp);
		dp80 = (int) getResources().getDimension(R.dimen.size_80dp);
		dp320 = (int) getResources().getDimension(R.dimen.size_320dp);

		// 画面部品を設定情報をもとに配置
		parentLayout = new FrameLayout(this);

		// parentLayout stays the root for the activity's life; mode layouts are later added to it
		// and removed from it, but it is never replaced.
		this.setContentView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		onCreateSilentCamera();

	}

	/**
	 * Creates every view and listener used by both modes and loads bookmarks, history and the
	 * banner, but attaches nothing to parentLayout. An OutOfMemoryError or any Exception
	 * increments reStartTimes and calls the method again, so views built before the failure are
	 * created anew on the retry.
	 */
	public void onCreateSilentCamera() {
		try {
			// Requests a collection before allocating the many views, which matters on the
			// OutOfMemoryError retry path.
			System.gc();
			cameraPreview = new SurfaceView(this);
			cameraPreview.getHolder().addCallback(previewCallback);
			// SURFACE_TYPE_PUSH_BUFFERS is what the camera preview needs on early platforms; later
			// platforms set the type themselves and ignore this call.
			cameraPreview.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			cameraPreviewParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// With shortcutFlag set, a long press on the preview opens a dialog of spinners for
			// focus, white balance, color effect, scene and antibanding. Each comes from a value
			// list in the flattened parameters, and a section appears only when its list has more
			// than one entry.
			cameraPreview.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (shortcutFlag) {
						// flatten gives key=value pairs separated by semicolons, for example
						// focus-mode-values=auto,infinity;... which the sections below cut out and
						// split at commas into auto and infinity.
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
								// When the key is the last pair there is no following semicolon:
								// indexOf returns -1, substring throws, and the catch takes the
								// rest of the string.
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
										// Restores the saved index. An absent preference passes
										// null to parseInt, which throws NumberFormatException,
										// and the spinner stays on entry 0.
										focusSpinner.setSelection(Integer.parseInt(sp.getString("focusmode_list", null)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									// Spinner also reports its initial selection, so opening the
									// dialog re-applies the stored choice. The chosen position is
									// saved as a string under the same key SurfaceHolderTask reads
									// when the camera is next configured.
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
							// The white balance, color effect, scene and antibanding sections
							// repeat the focus section: cut out the values list, build a spinner
							// only for more than one value, restore the saved index, and on
							// selection store the index and push the parameter.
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
			// The camera-mode buttons are dp80 squares; topButtonParams later gets a dp5 bottom
			// margin so the two stacked buttons are spaced apart.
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
			.setOnClickListener(new View.OnClickListener() {
				// Cancels the countdown and burst. If a rapid sequence was running it then
				// registers what was saved: the native path always runs BackgroundSavetoReg, and
				// the Java path runs BackgroundRegTask unless notGalleryFlag is set, in which case
				// only filePath is reset.
				public void onClick(View v) {
					onDeleteRunnable();

					if (isRapidShutter) {
						if (nativeSaveFlag) {
							new BackgroundSavetoReg().execute();
						} else if (!notGalleryFlag) {
							new BackgroundRegTask().execute();
						} else {
							filePath = saveFolderPath;
						}
					}
					isRapidShutter = false;
				}
			});
			resetbutton.setImageResource(R.drawable.reset);
			resetbutton.setBackgroundResource(R.drawable.button_bg);
			resetbutton
			.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onReset();
				}
			});
			shutterbutton.setImageResource(R.drawable.shutter);
			shutterbutton.setBackgroundResource(R.drawable.button_bg);
			shutterbutton
			.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A click that ends a long press, or a click while a shot or sequence is
					// running, does not shoot.
					if(!shutterLongClickFlag){
						if(!isShutter && !isRapidShutter){
							onShutter();
						}
					}
					shutterLongClickFlag = false;
				}
			});
			shutterbutton.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					// Toggles camera-mode rapid shooting while no sequence runs, and shows or
					// hides the stop/reset column and the counter box with it; turning it off also
					// drops any pending countdown or burst callbacks.
					shutterLongClickFlag = true;
					if (!browsingModeFlag && !isRapidShutter) {
						if (!rapidModeFlag) {
							timerTextParent.setVisibility(View.VISIBLE);
							leftParent.setVisibility(View.VISIBLE);
							rapidModeFlag = true;
						} else {
							timerTextParent.setVisibility(View.GONE);
							leftParent.setVisibility(View.GONE);
							handler.removeCallbacks(timerRunnable);
							handler.removeCallbacks(burstRunnable);
							rapidModeFlag = false;
						}

						try {
							// Persisted at once so onCreate restores the same rapid setting next
							// time.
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
			.setOnClickListener(new View.OnClickListener() {

				// A plain click runs autofocus with an empty callback; the click right after a
				// long press only clears focusLongClickFlag.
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
			.setOnLongClickListener(new View.OnLongClickListener() {

				// A long press toggles the flash. Switching off warns when the mode was auto.
				// Switching on picks the supported mode at the flashmode_list index; without a
				// usable index it searches the flattened flash-mode-values for torch, then on.
				// flashFlag ends false when the chosen mode is off.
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
							// flashmode_list defaults to an empty string, and parseInt of that
							// throws NumberFormatException, which sends control to the
							// flattened-list fallback.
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
								// With a single listed mode nothing is set, and torch is preferred
								// over on. flashFlag is set true whenever the key exists, even if
								// neither torch nor on was found.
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
						// Both branches end here, so the flash change reaches the camera in one
						// setParameters call.
						camera.setParameters(params);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			// Parameters.setZoom exists from SDK 8, so the zoom bar is only built above 7; on
			// older platforms vSeekBar stays null.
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

					// The progress is the zoom index itself; SurfaceHolderTask sets the bar's
					// maximum to zoomRatios.size() - 1.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						try {
							params.setZoom(progress);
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
				vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbase));
				vSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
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
			// With shortcutFlag set, a long press on the counter box opens the dialog for timer,
			// burst count and interval.
			timerTextParent.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (shortcutFlag) {
						onTimerShortCut();
					}
					return false;
				}
			});
			timerTextParentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			timerTextChildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
			// Enter in the address bar loads the text as a URL when it matches MATCH_URL and
			// otherwise as a web search, then hides the keyboard. Text without an http, https or
			// ftp scheme, such as a bare host name, therefore becomes a search query.
			addressBarEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v,
						int actionId,
						KeyEvent event) {
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							String url = " ";

							try {
								url = addressBarEditText.getText().toString().trim();
							} catch (StringIndexOutOfBoundsException e) {

							}

							if(url.matches(MATCH_URL)){
								webView.loadUrl(url);
							}else{
								webView.loadUrl("https://www.google.co.jp/search?q=" + addressBarEditText.getText().toString());
							}

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					return false;
				}
			});
			// Back while typing returns focus to the page; returning false lets the key continue
			// on to dispatchKeyEvent.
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

			// Opening the icon database lets the WebView collect favicons, which onPageFinished
			// shows in the address bar and which are stored with history entries and bookmarks.
			WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
			dummyBmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_web_browser_sm);

			toolButton = new ImageButton(this);
			toolButton.setImageResource(R.drawable.toolbutton);
			toolButton.setBackgroundResource(R.drawable.toolbutton_style);
			toolButtonParams = new LinearLayout.LayoutParams(dp36, LayoutParams.MATCH_PARENT);
			toolButton
			.setOnClickListener(new View.OnClickListener() {
				// While a page loads (toolButtonCancelFlag) the button stops loading; otherwise it
				// opens the browser menu.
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

			// Containers for the browsing-mode compact buttons. fakeandAdParent at the bottom
			// holds fakeParent; its top row has the stop, reset, focus and zoom buttons, and its
			// bottom row the auto-shutter, shutter, back and open buttons.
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

			// Browsing buttons are dp50 squares; BackgroundChange adds a dp5 right margin.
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
			bStopButton.setOnClickListener(new View.OnClickListener() {
				// Same as the camera stop button, and it also ends a browsing rapid sequence by
				// clearing nagaraRapidModeFlag.
				public void onClick(View v) {
					onDeleteRunnable();

					if (isRapidShutter) {
						if (nativeSaveFlag) {
							new BackgroundSavetoReg().execute();
						} else if (!notGalleryFlag) {
							new BackgroundRegTask().execute();
						} else {
							filePath = saveFolderPath;
						}
					}
					isRapidShutter = false;
					nagaraRapidModeFlag = false;
				}
			});
			bResetButton.setImageResource(R.drawable.b_reset);
			bResetButton.setBackgroundResource(R.drawable.b_button_bg);
			bResetButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onReset();
				}
			});
			bAutoFocusButton.setImageResource(R.drawable.b_autofocus);
			bAutoFocusButton.setBackgroundResource(R.drawable.b_button_bg);
			bAutoFocusButton.setOnClickListener(new View.OnClickListener() {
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
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			});
			bAutoFocusButton.setOnLongClickListener(new View.OnLongClickListener() {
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
			// Sets nagaraRapidModeFlag before onShutter so onShutter takes the rapid branch in
			// browsing mode; ignored while a shot or sequence runs.
			bAutoShutterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isShutter && !nagaraRapidModeFlag) {
						nagaraRapidModeFlag = true;
						onShutter();
					}
				}
			});
			bAutoShutterButton.setOnLongClickListener(new View.OnLongClickListener() {
				// A long press opens the timer dialog without the shortcutFlag check the
				// camera-mode counter box makes.
				public boolean onLongClick(View v) {
					onTimerShortCut();
					return false;
				}
			});
			bShutterButton.setImageResource(R.drawable.b_shutter);
			bShutterButton.setBackgroundResource(R.drawable.b_button_bg);
			bShutterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Single shot: nagaraRapidModeFlag is false here, so onShutter takes the
					// one-frame branch.
					if (!isShutter && !nagaraRapidModeFlag) {
						onShutter();
					}
				}
			});
			bBackButton.setImageResource(R.drawable.b_back);
			bBackButton.setBackgroundResource(R.drawable.b_button_bg);
			bBackButton.setOnClickListener(new View.OnClickListener() {
				// If a full-screen video view is showing, it is removed and the WebView is told it
				// was hidden; otherwise the page goes back when it can.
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
			bOpenButton.setOnClickListener(new View.OnClickListener() {
				// A running browsing sequence is stopped and registered first. Then, unless the
				// click ends a long press, it toggles the small preview and the compact buttons,
				// each button only if its preference does not hide it. The first click hides them
				// and sets bOpenButtonFlag; the next shows them again.
				public void onClick(View v) {

					if (nagaraRapidModeFlag) {
						onDeleteRunnable();

						if (nativeSaveFlag) {
							new BackgroundSavetoReg().execute();
						} else if (!notGalleryFlag) {
							new BackgroundRegTask().execute();
						} else {
							filePath = saveFolderPath;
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
			bOpenButton.setOnLongClickListener(new View.OnLongClickListener() {
				// A long press shows or hides the address bar and sets addressBarFlag, so the
				// trailing click leaves the buttons alone.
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
				bZoomOutButton.setOnClickListener(new View.OnClickListener() {
					// In zoom mode this steps the zoom index down, to no less than 0. In exposure
					// mode it steps compensation down to minExposureValue and shows the value in
					// the address bar. The parameters are pushed in both cases.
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
				bZoomOutButton.setOnLongClickListener(new View.OnLongClickListener() {
					// While exposureFlag is set, a long press switches the zoom pair between zoom
					// and exposure, with a toast naming the new mode.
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
				bZoomInButton.setOnClickListener(new View.OnClickListener() {
					// Mirror of zoom out: the index rises to zoomRatios.size() - 1 and
					// compensation to maxExposureValue. A null zoomRatios raises a
					// NullPointerException, caught as RuntimeException, and the parameters are
					// still pushed.
					public void onClick(View v) {
						try {
							if (!exposureButtonFlag) {
								if (zoomValue < zoomRatios.size() - 1) {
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
				bZoomInButton.setOnLongClickListener(new View.OnLongClickListener() {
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

			// One ProgressDialog reused by both registration tasks.
			progressDialog = new ProgressDialog(this);

			// filePath here is still the path from getExternalStoragePath, because onResume has
			// not yet replaced it with saveFolderPath, so bookmarks and history live under the
			// default folder.
			bookmarkPath = filePath + "data/bookmark";

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}

			File dataFolder = new File(filePath + "data");
			if (!dataFolder.exists()) {
				dataFolder.mkdir();
			}

			try {
				// Reads the whole serialized list; a missing file on first run leaves the empty
				// list created with the field.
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
			// The banner width is the shorter display side, so the same width fits in either
			// orientation.
			if (display.getWidth() > display.getHeight()) {
				adSize = display.getHeight();
			} else {
				adSize = display.getWidth();
			}
			adParams = new FrameLayout.LayoutParams(adSize, dp50);

			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			adView.loadAd(new AdRequest.Builder().build());

			// Sends one screen view for Main each time the views are built.
			Tracker t = getTracker(
					TrackerName.APP_TRACKER);
			t.setScreenName("Main");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (OutOfMemoryError om) {
			// Retry creation a limited number of times
			reStartTimes++;
			if (reStartTimes <= 15) {
				onCreateSilentCamera();
			}

		} catch (Exception e) {
			e.printStackTrace();
			reStartTimes++;
			if (reStartTimes <= 15) {
				onCreateSilentCamera();
			}
		}
	}

	/**
	 * Returns the first writable location among the EXTERNAL_STORAGE2 and EXTERNAL_ALT_STORAGE
	 * variables. When EXTERNAL_STORAGE_ALL is defined, it also checks two mount points, each only
	 * when Build.MODEL contains one of two specific model names. Otherwise it returns
	 * EXTERNAL_STORAGE. Each result ends in /SILENT_CAMERA/ with a trailing slash, which callers
	 * rely on when they append file names.
	 */
	public String getExternalStoragePath() {
		String path = System.getenv("EXTERNAL_STORAGE2");
		if(path != null && new File(path).canWrite()) return path + "/SILENT_CAMERA/";
		path = System.getenv("EXTERNAL_ALT_STORAGE");
		if(path != null && new File(path).canWrite()) return path + "/SILENT_CAMERA/";
		if(System.getenv("EXTERNAL_STORAGE_ALL") != null) {
			if(Build.MODEL.indexOf("IS12S") != -1) {
				if(new File("/mnt/ext_card").canWrite()) {
					return "/mnt/ext_card/SILENT_CAMERA/";
				}
			} else if(Build.MODEL.indexOf("SO-03D") != -1 && new File("/mnt/sdcard/external_sd").canWrite()) {
				return "/mnt/sdcard/external_sd/SILENT_CAMERA/";
			}
		}
		// If EXTERNAL_STORAGE is unset, string concatenation yields null/SILENT_CAMERA/.
		return  System.getenv("EXTERNAL_STORAGE") + "/SILENT_CAMERA/";
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Dialog for countdown seconds, burst count and interval in ms; the length filters cap them at
	 * 99, 99 and 9999. OK parses each field: valid text updates the live and reset values and is
	 * saved, while invalid or empty text sets the value to 0 and leaves the preference unchanged.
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
				try {
					second = Integer.parseInt(timerSCEdit.getText().toString());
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
				// Counter labels are only updated in camera mode, where they are shown.
				if(!browsingModeFlag) {
					timerText.setText(getString(R.string.timer_text) + String.valueOf(second));
					contiText.setText(getString(R.string.conti_text) + String.valueOf(conti));
					repeatIntervalContiText.setText(getString(R.string.repeatintervalconti_text) + String.valueOf(repeatIntervalConti) + "ms");
				}
			}
		});
		// Shown without dimming, as the preview shortcut dialog is.
		alert.show().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Counters are restored only after onDeleteRunnable has run. In rapid-shutter mode a
	 * background task follows, and when notGalleryFlag skips the registration task, filePath goes
	 * straight back to saveFolderPath.
	 */
	public void onReset() {
		onDeleteRunnable();
		second = resetSecond;
		timerText.setText(getString(R.string.timer_text) + String.valueOf(second));
		conti = resetConti;
		contiText.setText(getString(R.string.conti_text) + String.valueOf(conti));
		if(isRapidShutter) {
			if(nativeSaveFlag) {
				new BackgroundSavetoReg().execute();
			} else {
				if(!notGalleryFlag) {
					new BackgroundRegTask().execute();
				} else {
					filePath = saveFolderPath;
				}
			}
		}
		isRapidShutter = false;
	}

	/**
	 * Reloads every preference on each resume, so changes made in the settings screen take effect
	 * here. It resets filePath to saveFolderPath, builds the layout on the first resume only and
	 * restores the counters, then applies the camera-mode or browsing-mode visibility and
	 * keep-screen-on rules.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// sensorFlag restarts false; the sensor listener, registered below only in camera mode
		// with autoAspectFlag, updates it.
		sensorFlag = false;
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
		if(osVersion >= 9) incameraFlag = sp.getBoolean("incamera_check", false);
		volumeFlag = sp.getBoolean("volumebutton_check", false);
		normalKeepFlag = sp.getBoolean("normal_keep_check", false);
		browsingKeepFlag = sp.getBoolean("browsing_keep_check", false);
		browsingVerticalFlag = sp.getBoolean("browsing_vertical_check", true);
		saveFolderPath = sp.getString("savefolder_pre", this.getExternalStoragePath());
		// Any subfolder left from an unfinished sequence is dropped, so new pictures go to the
		// configured folder again.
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
		// After the first build, later resumes keep the existing layout.
		if(modeChangeFlag) {
			new BackgroundChange().execute();
		}
		// Without a saved timer the countdown is 0; without a saved count a burst takes 1 frame;
		// without a saved interval frames are REPEAT_INTERVAL_TIMER ms apart. Unparsable saved
		// values become 0.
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
			resetConti = 1;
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
			repeatIntervalConti = REPEAT_INTERVAL_TIMER;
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
			if(autoAspectFlag || fixedVerticalFlag) {
				vhParent.setVisibility(View.VISIBLE);
				if(autoAspectFlag) {
					aspectText.setVisibility(View.VISIBLE);
					// TYPE_ORIENTATION at the fastest rate feeds onSensorChanged; onPause, onStop
					// and onDeleteResource unregister it.
					Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
				} else {
					aspectText.setVisibility(View.GONE);
				}
				if(fixedVerticalFlag) {
					longText.setVisibility(View.VISIBLE);
				} else {
					longText.setVisibility(View.GONE);
				}
			} else {
				vhParent.setVisibility(View.GONE);
			}
			try {
				// vSeekBar is null below SDK 8, hence the catch.
				vSeekBar.setProgress(0);
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
			if(normalKeepFlag) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			try {
				// WebView.onResume is reached through reflection; where the method is missing, the
				// NoSuchMethodException is only logged.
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
			// While the open button hides the compact buttons their visibility is left as it is;
			// the back and open buttons follow their preferences in every case.
			if(!bOpenButtonFlag) {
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
		// The banner is re-added only after the first layout build; during that build
		// BackgroundChange adds the banner itself.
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

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Azimuth near north or south counts as the vertical orientation
		azimuth = event.values[0];
		// Examples: 30 and 340 degrees give vertical, as does 180, while 90 and 270 give
		// horizontal. The bounds 0, 45, 135, 225 and 315 themselves count as horizontal.
		if(0 < azimuth && 45 > azimuth || 315 < azimuth && 360 > azimuth || 135 < azimuth && 225 > azimuth) {
			sensorFlag = true;
		} else {
			sensorFlag = false;
		}
	}
	
	/**
	 * Starts a shot. In browsing mode with nagaraRapidModeFlag, or camera mode with rapidModeFlag,
	 * it sets up a countdown and burst; otherwise it grabs one frame, after autofocus when
	 * autoFocusShutterFlag is set. isShutter guards against starting twice, and the banner stays
	 * down until a registration task puts it back.
	 */
	public void onShutter(){
		
		adLayout.removeAllViews();
		if(!isShutter) {
			isShutter = true;
			// Only the Java path resets the per-shot bitmap count and list; the native path keeps
			// its lists until BackgroundSavetoReg clears them.
			if(!nativeSaveFlag) {
				todayBmpCount = 0;
				todayBmpList.clear();
			}
			// Rapid mode applies when browsing with nagaraRapidModeFlag, or when not browsing with
			// rapidModeFlag.
			if((browsingModeFlag && nagaraRapidModeFlag) ||
					(!browsingModeFlag && rapidModeFlag)) {
				//ShutterButtonボタン処理
				isRapidShutter = true;
				if(otherFolderFlag) {
					// Each sequence gets its own folder, named SC plus the formatted start time
					// with a trailing slash; mkdir creates it inside saveFolderPath.
					filePath = saveFolderPath + "SC" + dateFormat.format(new Date()) + "/";
					File newdir = new File(filePath); 
					if (!newdir.exists()){ 
						newdir.mkdir();  
					}
				}
				// Ticks once a second until second reaches 0, then starts onAutoShutter, after
				// autofocus when that is enabled. If both counters are 0 from an earlier finished
				// sequence, they are first restored from the reset values. Example: second 3 shows
				// 2, 1 and 0 at about 0.1, 1.1 and 2.1 s, and the burst starts at about 3.1 s.
				timerRunnable = new Runnable(){
					public void run() {
						if (second == 0 && conti == 0) {
							if(sp.contains("timer_set")) {
								second = resetSecond;
								timerText.setText(getString(R.string.timer_text) + second);
							}
							if(sp.contains("conti_set")) {
								conti = resetConti;
								contiText.setText(getString(R.string.conti_text) + conti);
							}
						}
						if (second != 0) {
							second--;
							timerText.setText(getString(R.string.timer_text) + second);
							handler.postDelayed(this, REPEAT_INTERVAL_TIMER);
						} else {
							if(autoFocusShutterFlag) {
								try {
									camera.autoFocus(new Camera.AutoFocusCallback(){
										public void onAutoFocus(boolean success,Camera camera){
											onAutoShutter();
										}
									});
								} catch (NullPointerException e){
									// If autoFocus throws, shooting starts anyway without focus.
									onAutoShutter();
								} catch (RuntimeException e) {
									e.printStackTrace();
									onAutoShutter();
								}
							}else{
								onAutoShutter();
							}
							// The runnable is dropped once the burst has been handed over, so
							// onDeleteRunnable has nothing left to cancel for it.
							handler.removeCallbacks(timerRunnable);
							timerRunnable = null;
						}
					}
				};
				// The first tick comes after 100 ms rather than a full second.
				handler.postDelayed(timerRunnable,100);
			} else {
				if (autoFocusShutterFlag) {
					//一回押しのAF撮影ボタン処理
					try {
						// The autofocus callback runs on the thread that opened the camera, here
						// the main thread in surfaceCreated, so the 200 ms pause before arming the
						// frame callback also holds the UI.
						camera.autoFocus(new Camera.AutoFocusCallback(){
							public void onAutoFocus(boolean success,Camera camera){
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								camera.setPreviewCallback(savePreviewImage);
							}
						});
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						// A camera that cannot focus now takes the shot without focus.
						e.printStackTrace();
						camera.setPreviewCallback(savePreviewImage);
					}
				}else{
					//一回押しの撮影ボタン処理
					camera.setPreviewCallback(savePreviewImage);
				}
			}
		}
	}
		
	/**
	 * Posts burstRunnable, which takes one frame per run, lowers conti each time and re-posts
	 * itself every repeatIntervalConti ms. When conti reaches 0 it registers the saved frames and
	 * clears the shooting flags. Example: conti 3 at 1000 ms takes frames at about 0.1, 1.1 and
	 * 2.1 s and registers at about 3.1 s; conti 0 registers at once without a frame.
	 */
	public void onAutoShutter(){
		burstRunnable = new Runnable() {
			public void run() {
				if (conti != 0) {
					conti--;
					contiText.setText(getString(R.string.conti_text) + conti);
					// With rapidAutoFocusFlag, every frame waits for focus plus 200 ms; if
					// autofocus throws, the frame is armed directly.
					if (rapidAutoFocusFlag) {
						try {
							camera.autoFocus(new Camera.AutoFocusCallback(){
								public void onAutoFocus(boolean success,Camera camera){
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									try {
										camera.setPreviewCallback(savePreviewImage);
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (NullPointerException e1) {
							try {
								camera.setPreviewCallback(savePreviewImage);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						} catch (RuntimeException e2) {
							camera.setPreviewCallback(savePreviewImage);
						}
					} else {
						try {
							camera.setPreviewCallback(savePreviewImage);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					handler.postDelayed(this, repeatIntervalConti);
				} else {
					// The native path registers with BackgroundSavetoReg; the Java path uses
					// BackgroundRegTask unless notGalleryFlag is set, in which case only filePath
					// is reset.
					if(nativeSaveFlag) {
						new BackgroundSavetoReg().execute();
					}
					else {
						if(!notGalleryFlag) {
							new BackgroundRegTask().execute();
						} else {
							filePath = saveFolderPath;
						}
					}
					// Clearing these flags here lets the next shutter press start a new sequence.
					isShutter = false;
					isRapidShutter = false;
					nagaraRapidModeFlag = false;
					handler.removeCallbacks(burstRunnable);
					burstRunnable = null;
				}
			}
		};
		handler.postDelayed(burstRunnable,100);
	}
		
	/**
	 * Saves one frame and reports true for any non-null buffer, whatever happened in savePicture.
	 * An OutOfMemoryError is retried once after a collection. A second one stops all sequences and
	 * shows an alert, and the frames already saved are still registered.
	 */
	private boolean saveCard(byte[] imgYUV){
		boolean saveFlag = false;
		if(imgYUV != null){
			try {
				savePicture(imgYUV);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				try {
					System.gc();
					savePicture(imgYUV);
				} catch (OutOfMemoryError e2){
					onDeleteRunnable();
					try{
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(R.string.shutter_outofmemory_title);
						alert.setMessage(R.string.shutter_outofmemory_message);
						alert.setPositiveButton("OK", null);
						alert.show();
					} catch (InflateException ie) {
						e.printStackTrace();
					}
					if(nativeSaveFlag){
						new BackgroundSavetoReg().execute();
					}else{
						if(!notGalleryFlag) {
							new BackgroundRegTask().execute();
						}
					}
				}
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			saveFlag = true;
		}
		return saveFlag;
	}
	
	/**
	 * Converts a frame and starts its save. The Java path converts NV21 to ARGB in this loop,
	 * rotates by 90 degrees when needed, then runs BackgroundSaveTask. The native path passes the
	 * raw bytes to BackgroundSaveNDK and, for shutterActionFlag 0, makes a small thumbnail with
	 * rgbPreview.
	 */
	public void savePicture(byte[] imgYUV){
		if(!nativeSaveFlag){
			// Convert the NV21 preview frame to ARGB pixels
			int[] imgRGB = new int[prewidth*preheight];
			int uvp, yp, y1192, y, r, g, b, u = 0, v = 0, j, i;
			// NV21 layout: a full-resolution Y plane of frameSize bytes, then interleaved V and U
			// bytes at half resolution in both directions.
			int frameSize = prewidth * preheight;
			yp = 0;
			for (j = 0; j < preheight; j++) {
				// Rows 2k and 2k+1 share chroma row k. Example at 640x480: frameSize is 307200,
				// rows 0 and 1 read chroma from offset 307200, and rows 2 and 3 from 307840.
				uvp = frameSize + (j >> 1) * prewidth;
				for (i = 0; i < prewidth; i++) {
					y = (0xff & imgYUV[yp]) - 16;
					if (y < 0) y = 0;
					// Even columns read a new V,U pair and the odd column after reuses it, so two
					// neighbouring pixels share colour.
					if ((i & 1) == 0) {
						v = (0xff & imgYUV[uvp++]) - 128;
						u = (0xff & imgYUV[uvp++]) - 128;
					}
					// The products keep 10 fractional bits, and clamping to 262143 keeps each
					// channel below 256 after the shift right by 10. Example: a Y byte of 235
					// gives y 219 and 219*1192 = 261048; with neutral chroma all three channels
					// become 261048 >> 10 = 254.
					y1192 = 1192 * y;
					r = (y1192 + 1634 * v);
					g = (y1192 - 833 * v - 400 * u);
					b = (y1192 + 2066 * u);
	
					r = (r < 0) ? 0 : (r > 262143) ? 262143 : r;
					g = (g < 0) ? 0 : (g > 262143) ? 262143 : g;
					b = (b < 0) ? 0 : (b > 262143) ? 262143 : b;
	
					// Each shift moves bits 10 to 17 of a channel into its byte: r into bits
					// 16-23, g into 8-15 and b into 0-7, with alpha fixed at 255.
					imgRGB[yp] = 0xff000000 | ((r << 6) & 0xff0000)
							| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
					yp++;
				}
			}
			bmp = Bitmap.createBitmap(imgRGB, prewidth, preheight, Bitmap.Config.ARGB_8888);
			// In camera mode the thumbnail keeps the unrotated frame; in browsing mode it is
			// replaced by the rotated bitmap below.
			if(shutterActionFlag == 0) previewBmp = bmp;
			// Vertical pictures are rotated before saving: in browsing mode with
			// browsingVerticalFlag, or in camera mode when the sensor reported vertical or
			// fixedVerticalFlag is set.
			if((browsingModeFlag && browsingVerticalFlag) || (!browsingModeFlag && (sensorFlag || fixedVerticalFlag))) {
				matrix = new Matrix();
				matrix.postRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, prewidth, preheight, matrix, true);
				if(shutterActionFlag == 0 && browsingModeFlag) previewBmp = bmp;
			}
			// One Date is both stored and passed on, so the file name and the later registration
			// use the same instant; dateList gets its own clock reading for the date columns.
			Date today = new Date();
			todayList.add(today);
			dateList.add(System.currentTimeMillis());
			new BackgroundSaveTask().execute(new TodayBmp(bmp, today));
		}else{
			// The native path saves frames unrotated and leaves orientation to the EXIF tag
			// BackgroundSavetoReg writes.
			new BackgroundSaveNDK().execute(imgYUV);
			if(shutterActionFlag == 0){
				try{
					// rgbPreview returns a buffer already reduced by scaleSize. One
					// OutOfMemoryError is retried after a collection; a second is only logged,
					// leaving the previous thumbnail in place.
					createPreviewBmp(rgbPreview(imgYUV, prewidth, preheight, scaleSize));
				} catch (OutOfMemoryError e) {
					try {
						System.gc();
						createPreviewBmp(rgbPreview(imgYUV, prewidth, preheight, scaleSize));
					} catch (OutOfMemoryError e2) {
						System.gc();
						e2.printStackTrace();
					}
				} catch(UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Wraps the reduced pixel buffer as an RGB_565 bitmap of prewidth/scaleSize by
	 * preheight/scaleSize. In browsing mode it is rotated 90 degrees (270 with incameraFlag) and
	 * halved; in camera mode with incameraFlag and a vertical picture it is turned 180 degrees and
	 * halved. Example: 640x480 with scaleSize 2 gives 320x240, and in browsing mode 120x160 after
	 * rotation and halving.
	 */
	public void createPreviewBmp(final int[] imgRGB){
		previewBmp = Bitmap.createBitmap(imgRGB, prewidth / scaleSize,
				preheight / scaleSize, Bitmap.Config.RGB_565);
		if(shutterActionFlag == 0 && browsingModeFlag) {
			matrix = new Matrix();
			if(!incameraFlag) {
				matrix.postRotate(90);
			}else{
				matrix.postRotate(270);
			}
			matrix.postScale(0.5f,0.5f);
			previewBmp = Bitmap.createBitmap(previewBmp,0,0,prewidth / scaleSize,
					preheight / scaleSize,
					matrix, true);
		}else if(! browsingModeFlag && incameraFlag && (fixedVerticalFlag || sensorFlag)){
			matrix = new Matrix();
			matrix.postRotate(180);
			matrix.postScale(0.5f,0.5f);
			previewBmp = Bitmap.createBitmap(previewBmp,0,0,prewidth / scaleSize,
					preheight / scaleSize,
					matrix, true);
		}
	}
	
	/**
	 * Re-adds previewImage with a size tied to the current preview: in browsing mode half the
	 * small preview, at the bottom left; in camera mode half the screen-fitted preview, centred on
	 * the left. It is removed first because adding a view that already has a parent throws.
	 */
	public void setPreviewImage() {
		if(browsingModeFlag) {
			layoutParams = new FrameLayout.LayoutParams(fakeSizeWidth / 2,fakeSizeHeight / 2,Gravity.LEFT | Gravity.BOTTOM);
			layoutParams.setMargins(dp5,0,0,dp5);
			parentLayout.removeView(previewImage);
			parentLayout.addView(previewImage,layoutParams);
		}else{
			layoutParams = new FrameLayout.LayoutParams(size.width / 2,size.height / 2,Gravity.LEFT | Gravity.CENTER_VERTICAL);
			layoutParams.setMargins(dp5,0,0,0);
			parentLayout.removeView(previewImage);
			parentLayout.addView(previewImage,layoutParams);
		}
		previewImage.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the options menu for the current mode each time the panel opens; removeGroup(0)
	 * drops the items inflated last time, which sit in the default group.
	 */
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.removeGroup(0);
		if(!browsingModeFlag) {
			inflater.inflate(R.menu.options_menu,menu);
		}else{
			inflater.inflate(R.menu.options_menu_browsing,menu);
		}
		return super.onPreparePanel(featureId, view, menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opening the menu cancels a running timer or burst. If a rapid burst was running, the
		// images taken so far are still registered unless notGalleryFlag is set; then filePath goes
		// straight back to saveFolderPath on the Java path.
		onDeleteRunnable();
		if(isRapidShutter && ! notGalleryFlag) {
			new BackgroundRegTask().execute();
		} else if(isRapidShutter && !nativeSaveFlag) {
			filePath = saveFolderPath;
		}
		isRapidShutter = false;
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Dispatches the items of both menus; ids not listed are still reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.menu5:
			onMenu5();
			break;
		case R.id.menu6:
			onMenu6();
			break;
		case R.id.menu1:
			onMenu1();
			break;
		case R.id.menu2:
			onMenu2();
			break;
		case R.id.menu4:
			onMenu4();
			break;
		}
		return true;
	}
	
	/**
	 * Opens a gallery. With galleryBugFixFlag it tries ACTION_VIEW (ACTION_PICK on one device
	 * model), then ACTION_PICK, then ACTION_GET_CONTENT. Otherwise it tries several explicitly
	 * named gallery activities in turn, then a view of the MediaStore images URI; each step
	 * catches ActivityNotFoundException and moves on.
	 */
	public void onMenu1(){
		if(galleryBugFixFlag) {
			try {
				if(Build.MODEL.equals("ISW11K")) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivity(intent);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("image/*");
					startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivity(intent);
				} catch (ActivityNotFoundException e2) {
					try {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivity(intent);
					} catch (ActivityNotFoundException e3) {
						e3.printStackTrace();
					}
				}
			}
		}else{
			try {
				Intent intent = new Intent();
				intent.setClassName("com.sonyericsson.gallery", "com.sonyericsson.gallery.Gallery");
				startActivity(intent);
			}catch(ActivityNotFoundException e1){
				try {
					Intent intent = new Intent();
					intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
					startActivity(intent);
				}catch(ActivityNotFoundException e2){
					try {
						Intent intent = new Intent();
						intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
						startActivity(intent);
					}catch(ActivityNotFoundException e3){
						try {
							Intent intent = new Intent();
							intent.setClassName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity");
							startActivity(intent);
						}catch(ActivityNotFoundException e4){
							try {
								Intent intent = new Intent();
								intent.setClassName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainDropList");
								startActivity(intent);
							}catch(ActivityNotFoundException e5){
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("content://media/external/images/media"));
									startActivity(intent);
								}catch(ActivityNotFoundException e6){
									try {
										Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
										intent.setData(Uri.parse("content://media/external/images/media"));
										startActivity(intent);
									} catch (ActivityNotFoundException e7) {
										e7.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the settings screen with the flattened camera parameters. When more than one camera
	 * exists (counting them needs SDK 9), the string is prefixed with INCAMERA_TRUE; ahead of the
	 * usual pairs.
	 */
	public void onMenu2(){
		Intent intent = new Intent(this, TabConfig.class);
		String strParams = params.flatten();
		if(osVersion >= 9 && Camera.getNumberOfCameras() > 1) {
			strParams = "INCAMERA_TRUE;" + strParams;
		}
		intent.putExtra("CAMERAPARAMS", strParams);
		startActivity(intent);
	}

	/**
	 * Switches mode. Pending timers are cancelled, every container is emptied and the camera is
	 * released before the flag flips. BackgroundChange then attaches the other mode's views, and
	 * the new preview surface reopens the camera through surfaceCreated. Window flags and
	 * orientation follow the new mode, including its keep-screen-on preference.
	 */
	public void onMenu4() {
		onDeleteRunnable();
		onDeleteResource();

		try{

			// Undoes a hide by the open button, so the preview is visible after the switch.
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
		new BackgroundChange().execute();
	}

	/**
	 * Camera mode shows the local help page in a dialog 90 percent of the screen width (720 px
	 * gives 648); browsing mode opens the browser menu instead.
	 */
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
			int dialogWidth = (int)(metrics.widthPixels*0.9);
			WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
			lp.width = dialogWidth;
			helpDialog.getWindow().setAttributes(lp);
			helpDialog.show();
		} else {
			onBrowserMenu();
		}
	}

	/**
	 * Opens the app's store listing with ACTION_VIEW.
	 */
	public void onMenu6() {
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.silentcamera");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Takes down the banner, stops the orientation sensor, closes any full-screen video view and
	 * pauses the WebView through reflection; the camera itself is released by surfaceDestroyed.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		adLayout.removeAllViews();

		sensorManager.unregisterListener(this);

		try {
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

	/**
	 * Sends another screen view for Main each time the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		adLayout.removeAllViews();

		sensorManager.unregisterListener(this);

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

	/**
	 * Empties the root and cancels pending timers; in browsing mode with clearCacheFlag it also
	 * clears the WebView cache, disk files included.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		parentLayout.removeAllViews();
		onDeleteRunnable();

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
	 * With volumeFlag set, the volume keys act as shutter controls and both their down and up
	 * events are consumed, so the system volume does not change. Back is handled for video views,
	 * page history and the task_check exit; other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();

		if (action == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_VOLUME_DOWN:

				// Volume down starts a rapid sequence in either mode, or resets one that is
				// running. In camera mode it turns rapidModeFlag on without saving it to the rapid
				// file.
				if (volumeFlag) {
					if (isRapidShutter) {
						onReset();
					} else {
						if (!browsingModeFlag) {
							rapidModeFlag = true;
							onShutter();
						} else {
							nagaraRapidModeFlag = true;
							onShutter();
						}
					}
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}

			case KeyEvent.KEYCODE_BACK:

				// In browsing mode with backKeyFlag, back closes a video view or else goes back in
				// history. At the first page, task_check makes it destroy the activity and kill
				// the process; otherwise the default back handling runs.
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
									// onDestroy is called directly before the process is killed,
									// so the views are detached and the cache cleared first.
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
					// Browsing mode without backKeyFlag skips the history and goes straight to the
					// exit handling, destroying the WebView first when task_check is set.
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
					// Camera-mode back: when task_check is set the process is killed, otherwise
					// the default handling runs.
					if(sp.contains("task_check")) {
						if(sp.getBoolean("task_check", false)){
							onDestroy();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
					return super.dispatchKeyEvent(event);
				}

				return super.dispatchKeyEvent(event);

			case KeyEvent.KEYCODE_VOLUME_UP:

				// Volume up takes a single shot, or starts a sequence under the current rapid
				// setting, unless a long press just happened or a shot is running; the event is
				// consumed either way.
				if (volumeFlag) {
					if (!shutterLongClickFlag && !isShutter) {
						if (!isRapidShutter) {
							onShutter();
						}
					}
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
	 * Browser menu with seven entries whose order fixes the which values handled below: exit,
	 * help, home, reload, add bookmark, bookmark list and history list.
	 */
	public void onBrowserMenu() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		SpannableStringBuilder exitAppSSB = new SpannableStringBuilder("  " + getString(R.string.exitapp));
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_close_clear_cancel);
		// Each label starts with two spaces: the ImageSpan replaces the first with the icon, and
		// the second keeps a gap before the text.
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
					// finish is requested first; with task_check the WebView is also destroyed and
					// the process killed at once.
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
					int dialogWidth = metrics.widthPixels;
					WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
					lp.width = dialogWidth;
					helpDialog.getWindow().setAttributes(lp);
					helpDialog.show();
					break;
				case 2:
					webView.loadUrl(homePageUrl);
					break;
				case 3:
					// Reload loads the current URL again.
					webView.loadUrl(webView.getUrl());
					break;
				case 4:
					// The favicon is stored as PNG bytes; a page without one throws on the null
					// favicon, and dummyBmp is stored instead.
					try {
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

					editPageDataLayout.addView(titleText, new LinearLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
					editPageDataLayout.addView(titleEdit);
					editPageDataLayout.addView(urlText);
					editPageDataLayout.addView(urlEdit);
					editPageData.setView(editPageDataLayout);
					editPageData.setTitle(R.string.addbookmark);
					editPageData.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							PageData pageData = new PageData(mBitmapArray, titleEdit.getText().toString(), 
									urlEdit.getText().toString());
							// The whole list is rewritten to bookmarkPath with Java serialization,
							// so PageData must be Serializable. A write failure is only logged,
							// the entry stays in memory and no toast is shown.
							bookmarkList.add(pageData);
							try {
								FileOutputStream fosp = new FileOutputStream(bookmarkPath);
								ObjectOutputStream oosp = new ObjectOutputStream(fosp);
								oosp.writeObject(bookmarkList);
								oosp.close();
								fosp.close();
								Toast.makeText(SilentCameraFreeActivity.this, getString(R.string.addbookmark_ok)+
										"\n"+titleEdit.getText().toString()+"\n"+urlEdit.getText().toString(), 
										Toast.LENGTH_LONG).show();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					editPageData.setNegativeButton("Cancel", null);
					editPageData.show();
					break;
				case 5:
					// The bookmark list activity opens only when bookmarks exist; otherwise an
					// alert is shown. Request code PAGE_REQUEST is shared with the history list.
					if(bookmarkList.size()!=0 && bookmarkList!=null) {
						Intent intent1 = new Intent(SilentCameraFreeActivity.this, BookmarkList.class);
						intent1.putExtra("PATH", bookmarkPath);
						startActivityForResult(intent1,PAGE_REQUEST);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(SilentCameraFreeActivity.this);
						alert.setTitle(R.string.nobookmark_title);
						alert.setMessage(R.string.nobookmark_message);
						alert.setPositiveButton("OK", null);
						alert.show();
					}
					break;
				case 6:
					if(historyList.size()!=0 && historyList!=null) {
						Intent intent2 = new Intent(SilentCameraFreeActivity.this, HistoryList.class);
						intent2.putExtra("PATH", historyPath);
						startActivityForResult(intent2,PAGE_REQUEST);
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

	/**
	 * Records a finished page, newest last. Entries whose URL contains the new URL are removed
	 * first; if 100 or more remain the oldest goes; then the new entry is added and the whole list
	 * rewritten, so at most 100 are kept. Example: 100 entries without a match lose entry 0 and
	 * end at 100, with the new page last.
	 */
	public void addHistory(Bitmap iconBmp,String title,String url)
	{
		try
		{
			if(historyList!=null)
			{
				for(int i=0;i<historyList.size();i++)
					if(historyList.get(i).getUrl().indexOf(url) != -1)
						historyList.remove(i--);

				if(historyList.size()>99)
					historyList.remove(0);

				byte[] iconBytes;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// A null icon throws here, and dummyBmp is stored instead.
					iconBmp.compress(CompressFormat.PNG, 100, baos);
					iconBytes = baos.toByteArray();
				}catch (NullPointerException e)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					dummyBmp.compress(CompressFormat.PNG, 100, baos);
					iconBytes = baos.toByteArray();
				}

				historyList.add(new PageData(iconBytes, title, url));

				try
				{						
					FileOutputStream fosp= new FileOutputStream(historyPath);
					ObjectOutputStream oosp= new ObjectOutputStream(fosp);
					oosp.writeObject(historyList);
					oosp.close();
					fosp.close();

				}catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Detaches every container's children and empties the root, so onMenu4 can hand the views to
	 * BackgroundChange for the other mode without any of them still having a parent. Each step
	 * catches NullPointerException for containers not built on this platform, such as
	 * vSeekBarParent below SDK 8.
	 */
	public void onDeleteResource()
	{
		try
		{
			adLayout.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}

		try
		{
			vSeekBarParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			wrapBrowsingLayout.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}

		try
		{
			addressBarLayout.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			parentLayout.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			fakeChildTop.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			fakeChildBottom.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			fakeandAdParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			fakeParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			buttonParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			leftParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			rightParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			timerTextParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}


		try
		{
			vhParent.removeAllViews();
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}

		// Keep-screen-on is cleared here and set again for the new mode by onMenu4 and
		// BackgroundChange.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sensorManager.unregisterListener(this);
	}

	/**
	 * Cancels the pending countdown and burst and clears isShutter. It leaves isRapidShutter
	 * alone, so callers can still see afterwards that a sequence was running and register its
	 * frames.
	 */
	public void onDeleteRunnable()
	{
		try
		{
			if(timerRunnable!=null)
			{
				handler.removeCallbacks(timerRunnable);
			}
			if(burstRunnable!=null)
			{
				handler.removeCallbacks(burstRunnable);
			}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		isShutter = false;
	}

	/**
	 * Two request codes. PAGE_REQUEST loads the URL returned by the bookmark or history list.
	 * FILECHOOSER_RESULTCODE passes the picked Uri, or null when cancelled, to the WebView
	 * callback and then forgets it, so each upload request gets one answer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		//Result carrying a URL to load
		if(requestCode == PAGE_REQUEST)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				webView.loadUrl(intent.getStringExtra("URL"));
			}
		}

		//File browsing
		if(requestCode == FILECHOOSER_RESULTCODE)
		{
			if(null == mUploadMessage) return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}

	}

	//native method
	public native int[] rgbPreview(byte[] yuv,int width,int height, int scale);
	/**
	 * Native converters from save-jni. rgbPreview, used for thumbnails, returns pixels already
	 * reduced by the scale argument; yuvtoRGB, used on SDK 7 and lower, returns full-size pixels
	 * for a prewidth by preheight bitmap.
	 */
	public native int[] yuvtoRGB(byte[] yuv, int width, int height);

	/**
	 * Attaches views for the current mode in onPreExecute, which runs on the UI thread, sets up
	 * the mode in doInBackground, and builds the mode's views in onPostExecute, back on the UI
	 * thread.
	 */
	private class BackgroundChange extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs on the UI thread and attaches the views whose order matters. In browsing mode with
		 * fake_size 0, the preview is added before the browser layout, so it comes under the
		 * browser in the frame's child order; otherwise the preview is added last, above it.
		 * Camera mode adds only the centred preview.
		 */
		@Override
		protected void onPreExecute()
		{
			if(browsingModeFlag)
			{
				fakeSize = Integer.parseInt(sp.getString("fake_size", "4"));
				if(fakeSize==0)
				{
					parentLayout.addView(cameraPreview);
					parentLayout.addView(wrapBrowsingLayout, wrapBrowsingLayoutParams);
					wrapBrowsingLayout.addView(addressBarLayout, addressBarLayoutParams);
					addressBarLayout.addView(addressBarEditText, addressBarEditTextParams);
					addressBarLayout.addView(toolButton, toolButtonParams);
					wrapBrowsingLayout.addView(webView, webViewParams);
				}else
				{
					parentLayout.addView(wrapBrowsingLayout, wrapBrowsingLayoutParams);
					wrapBrowsingLayout.addView(addressBarLayout, addressBarLayoutParams);
					addressBarLayout.addView(addressBarEditText, addressBarEditTextParams);
					addressBarLayout.addView(toolButton, toolButtonParams);
					wrapBrowsingLayout.addView(webView, webViewParams);
					parentLayout.addView(cameraPreview);
				}
			}else
			{
				cameraPreviewParams.gravity = Gravity.CENTER;
				cameraPreviewParams.setMargins(0, 0, 0, 0);
				try
				{
					// Adding a preview that already has a parent throws IllegalStateException,
					// which is only logged.
					parentLayout.addView(cameraPreview, cameraPreviewParams);
				}catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sets up the mode without adding views. Browsing mode gets the WebView client, settings,
		 * download handling, home page and the compact layout parameters; camera mode gets the
		 * button layout parameters. Each branch writes the mode name to MODESETTINGS.txt, which
		 * onCreate reads next time.
		 */
		protected Void doInBackground(Void... result)
		{
			if(browsingModeFlag)
			{
				webView.setWebViewClient(new WebViewClient()
				{
					// While a page loads, the tool button shows the cancel icon and the address
					// bar shows dummyBmp followed by the URL.
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						super.onPageStarted(view, url, favicon);

						toolButtonCancelFlag = true;
						toolButton.setImageResource(R.drawable.toolbutton_cancel);

						addressBarEditText.setText("");
						addressBarEditTextBuilder.clear(); 

						faviconDrawable = new BitmapDrawable(dummyBmp);
						// The icon is sized to half the edit text height, so it follows the bar's
						// current height.
						faviconDrawable.setBounds ( 0, 0, addressBarEditText.getHeight()/2 , addressBarEditText.getHeight()/2 );

						addressBarEditTextBuilder.append("  "+url);
						addressBarEditTextBuilder.setSpan(new ImageSpan(faviconDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						addressBarEditText.setText(addressBarEditTextBuilder);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						return super.shouldOverrideUrlLoading(view, url);
					}

					// When loading ends, the tool button returns to the menu icon, the address bar
					// gets the page favicon and URL, and the page goes into history unless
					// historyFlag is set.
					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						toolButtonCancelFlag = false;
						toolButton.setImageResource(R.drawable.toolbutton);

						addressBarEditText.setText("");
						addressBarEditTextBuilder.clear();

						// A page without a favicon keeps the icon left from the previous faviconDrawable.
						if(webView.getFavicon()!=null)
						{  
							faviconDrawable = new BitmapDrawable(webView.getFavicon());
						}

						faviconDrawable.setBounds ( 0, 0, addressBarEditText.getHeight()/2 , addressBarEditText.getHeight()/2 );

						addressBarEditTextBuilder.append("  "+url);
						addressBarEditTextBuilder.setSpan(new ImageSpan(faviconDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						addressBarEditText.setText(addressBarEditTextBuilder);

						if(!historyFlag)
						{
							addHistory(webView.getFavicon(), webView.getTitle(), webView.getUrl());
						}
					}
				});

				WebSettings webSettings = webView.getSettings();

				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(PluginState.ON);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDomStorageEnabled(true);
				webView.setVerticalScrollbarOverlay(true);

				try
				{
					// Sets the settings object's private field of that name to false after the
					// public setter enabled zoom; if the field is absent, the public setter
					// disables built-in zoom instead.
					Field nameField = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
					nameField.setAccessible(true);
					nameField.set(webSettings, false);
				}catch(Exception e)
				{
					e.printStackTrace();
					webSettings.setBuiltInZoomControls(false);
				}

				try
				{
					// Enables DOM storage a second time, through reflection.
					method = webSettings.getClass().getMethod("setDomStorageEnabled", boolean.class);
				}catch(SecurityException e2)
				{
					e2.printStackTrace();
				}catch(NoSuchMethodException e2)
				{
					e2.printStackTrace();
				}
				try
				{
					method.invoke(webSettings, true);
				}catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}catch(IllegalAccessException e)
				{
					e.printStackTrace();
				}catch(InvocationTargetException e)
				{
					e.printStackTrace();
				}

				//Hand downloads over to an external viewer
				webView.setDownloadListener(new DownloadListener()
				{
					// Downloads are handed to whatever app views the URL with that MIME type.
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), mimetype);
						startActivity(intent);
					}
				});

				if(sp.contains("url_set"))
				{
					homePageUrl = sp.getString("url_set", "http://");
				}

				try
				{
					if(homePageUrl.equals("http://") || homePageUrl.equals(""))
					{
						homePageUrl = getString(R.string.googleurl);
					}

				}catch (NullPointerException e)
				{
					e.printStackTrace();
					if(isJP)
					{
						homePageUrl = "http://google.co.jp";
					}else
					{
						homePageUrl = "http://google.com";
					}
				}

				// The home page loads only when the WebView has no history, so switching back to
				// browsing keeps the open page.
				if(!webView.canGoBack())
				{
					webView.loadUrl(homePageUrl);
				}

				// The compact buttons sit dp55 above the bottom, leaving room for the dp50 banner.
				fakeandAdParent.setOrientation(LinearLayout.VERTICAL);
				fakeandAdParentParams.bottomMargin = dp55;
				fakeandAdParentParams.gravity = Gravity.BOTTOM;

				fakeParent.setOrientation(LinearLayout.VERTICAL);
				fakeParentParams.gravity = Gravity.RIGHT;
				fakeParentParams.bottomMargin = dp5;

				fakeChildTop.setOrientation(LinearLayout.HORIZONTAL);
				fakeChildTopParams.bottomMargin = dp5;
				fakeChildBottom.setOrientation(LinearLayout.HORIZONTAL);

				bButtonParams.rightMargin = dp5;

				adLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

				try
				{
					FileOutputStream fos = context.openFileOutput("MODESETTINGS.txt", Context.MODE_PRIVATE);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					bw.write("BROWSING");
					bw.flush();
					bw.close();
					fos.close();
				}catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}catch (IOException e)
				{
					e.printStackTrace();
				}
			}else
			{
				buttonParent.setOrientation(LinearLayout.HORIZONTAL);
				buttonParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				buttonParentParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				topButtonParams.bottomMargin = dp5;

				leftParent.setOrientation(LinearLayout.VERTICAL);
				leftParentParams.rightMargin = dp5;

				rightParent.setOrientation(LinearLayout.VERTICAL);
				rightParentParams.rightMargin = dp5;

				// Camera mode puts the banner at the bottom right; browsing mode puts it at the
				// bottom centre.
				adLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				adParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				timerTextParent.setOrientation(LinearLayout.VERTICAL);
				// The counter box has a semi-transparent black background and sits at the bottom
				// left.
				timerTextParent.setBackgroundColor(Color.parseColor("#70000000"));
				timerTextParent.setPadding(dp5, dp5, dp5, dp5);

				timerTextParentParams.setMargins(dp5, dp5, dp5, dp5);
				timerTextParentParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

				timerTextChildParams.gravity = Gravity.BOTTOM;


				try
				{
					FileOutputStream fos = context.openFileOutput("MODESETTINGS.txt", Context.MODE_PRIVATE);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					bw.write("CAMERA");
					bw.flush();
					bw.close();
					fos.close();
				}catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}catch (IOException e)
				{
					e.printStackTrace();
				}

			}
			return null;
		}


		/**
		 * Builds the mode's remaining views on the UI thread. Browsing mode gets the progress
		 * strip, chrome client, compact buttons with their preference visibility, banner and
		 * keep-screen-on. Camera mode gets the two button columns, counter box, aspect and long
		 * labels, and keep-screen-on. Both then re-add the banner and clear modeChangeFlag.
		 */
		@Override
		protected void  onPostExecute(Void arg){
			
			if(browsingModeFlag){
				
				//////////////////////////////////////////////////////////
				//View構築(ブラウジングモードボタン用)
				//////////////////////////////////////////////////////////
				
				pBarParent.removeAllViews();
				pBarParent.setPadding(dp5,0,dp5, 0);
				pBarParent.addView(progressBar, progressBarParams);
				parentLayout.addView(pBarParent,pBarParentParams);
				
				pBarParent.setVisibility(View.GONE);
				
				//ブラウザProgress設定
				webView.setWebChromeClient(new MyWebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						progressBar.setProgress(newProgress);

						if (newProgress == 100) {
							pBarParent.setVisibility(View.GONE);
						} else {
							pBarParent.setVisibility(View.VISIBLE);
						}
					}
				});
				
				parentLayout.addView(fakeandAdParent,fakeandAdParentParams);
				parentLayout.addView(adLayout,adParams);
				fakeandAdParent.addView(fakeParent,fakeParentParams);
				fakeParent.addView(fakeChildTop,fakeChildTopParams);
				fakeParent.addView(fakeChildBottom,fakeChildBottomParams);
				
				fakeChildTop.addView(bStopButton,bButtonParams);
				fakeChildTop.addView(bResetButton,bButtonParams);
				fakeChildTop.addView(bAutoFocusButton,bButtonParams);
				
				if(osVersion > 7){
					fakeChildTop.addView(bZoomOutButton,bButtonParams);
					fakeChildTop.addView(bZoomInButton,bButtonParams);
				}
				
				fakeChildBottom.addView(bAutoShutterButton,bButtonParams);
				fakeChildBottom.addView(bShutterButton,bButtonParams);
				fakeChildBottom.addView(bBackButton, bButtonParams);
				fakeChildBottom.addView(bOpenButton,bButtonParams);
				
				//OPEN中は他のボタンの表示を更新しない
				if(!bOpenButtonFlag){
					if(stopButtonFlag){
						bStopButton.setVisibility(View.GONE);
					}else{
						bStopButton.setVisibility(View.VISIBLE);
					}
					if(resetButtonFlag){
						bResetButton.setVisibility(View.GONE);
					}else{
						bResetButton.setVisibility(View.VISIBLE);
					}
					if(autoFocusButtonFlag){
						bAutoFocusButton.setVisibility(View.GONE);
					}else{
						bAutoFocusButton.setVisibility(View.VISIBLE);
					}
					if(autoShutterButtonFlag){
						bAutoShutterButton.setVisibility(View.GONE);
					}else{
						bAutoShutterButton.setVisibility(View.VISIBLE);
					}
					if(shutterButtonFlag){
						bShutterButton.setVisibility(View.GONE);
					}else{
						bShutterButton.setVisibility(View.VISIBLE);
					}
					if(osVersion > 7){
						if(zoomInButtonFlag){
							bZoomInButton.setVisibility(View.GONE);
						}else{
							bZoomInButton.setVisibility(View.VISIBLE);
						}
						if(zoomOutButtonFlag){
							bZoomOutButton.setVisibility(View.GONE);
						}else{
							bZoomOutButton.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(backButtonFlag){
					bBackButton.setVisibility(View.GONE);
				}else{
					bBackButton.setVisibility(View.VISIBLE);
				}
				if(openButtonFlag){
					bOpenButton.setVisibility(View.GONE);
				}else{
					bOpenButton.setVisibility(View.VISIBLE);
				}
				
				//ブラウザのKEEPボタン
				if(browsingKeepFlag){
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				
			}else{
				
				////////////////////////////////////////////////////////
				//View構築（カメラモードボタン用）
				///////////////////////////////////////////////////////
				
				//ボタンエリアparent
				parentLayout.addView(buttonParent,buttonParentParams);
				
				buttonParent.addView(leftParent, leftParentParams);
				leftParent.addView(resetbutton, topButtonParams);
				leftParent.addView(stopbutton, bottomButtonParams);
				buttonParent.addView(rightParent, rightParentParams);
				rightParent.addView(focusbutton, topButtonParams);
				rightParent.addView(shutterbutton, bottomButtonParams);
				
				parentLayout.addView(adLayout,adParams);	
				parentLayout.addView(timerTextParent,timerTextParentParams);	
				timerTextParent.addView(timerText, timerTextChildParams);
				timerTextParent.addView(contiText, timerTextChildParams);
				timerTextParent.addView(repeatIntervalContiText, timerTextChildParams);
				
				//RAPIDモード時のみSTOP、RESETとタイマー表示
				if(rapidModeFlag){
					leftParent.setVisibility(View.VISIBLE);
					timerTextParent.setVisibility(View.VISIBLE);
				}else{
					leftParent.setVisibility(View.GONE);
					timerTextParent.setVisibility(View.GONE);
				}
			
				//Menu用TextView
				//ボタンエリアparent、TextViewChild設定
				vhParent.setOrientation(LinearLayout.VERTICAL);
				parentLayout.addView(vhParent, vhParentParams);
				vhChildParams.leftMargin=dp5;
				vhChildParams.topMargin=dp5;
				aspectText.setText(getResources().getText(R.string.aspect_text));
				vhParent.addView(aspectText, vhChildParams);
				longText.setText(getResources().getText(R.string.long_text));
				vhParent.addView(longText, vhChildParams);
				
				//自動縦横、縦固定のときのみ表示
				if(autoAspectFlag||fixedVerticalFlag){
					vhParent.setVisibility(View.VISIBLE);
					if(autoAspectFlag){
						aspectText.setVisibility(View.VISIBLE);
					}else{
						aspectText.setVisibility(View.GONE);
					}
					
					if(fixedVerticalFlag){
						longText.setVisibility(View.VISIBLE);
					}else{
						longText.setVisibility(View.GONE);
					}
				}else{
					vhParent.setVisibility(View.GONE);
				}
				
				//KEEP ON OFF
				if(normalKeepFlag){
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}//カメラボタン UI設定
			
			//ズームコントロール
			/////////////////////////////////////////////////
			zoomValue = 0;
			
			//Add広告
			////////////////////////////////////////////////////
			try{
				// The banner width is recomputed as the shorter display side, and the banner is
				// re-added after whatever was there is removed.
				adLayout.removeAllViews();
				int adWidth;
				if(display.getWidth()>display.getHeight()){
					adWidth = display.getHeight();
				}else{
					adWidth = display.getWidth();
				}
				adParams=new FrameLayout.LayoutParams(
						adWidth, dp50);
				adLayout.addView(adView);
				
			}catch(Exception e){
				e.printStackTrace();
				try{
					adLayout.removeAllViews();
				}catch(Exception f){
					f.printStackTrace();
				}
			}
			//add広告
			////////////////////////////////////////////////////////
			
			modeChangeFlag = false;
		}

	}


	/**
	 * Registers Java-path pictures. It frees the bitmaps, then for each entry of todayList inserts
	 * a MediaStore row pointing at filePath plus the formatted date and rewrites the file's EXIF
	 * block. Finally it clears the lists, resets filePath, hides the thumbnail and restores the
	 * banner.
	 */
	private class BackgroundRegTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			try {
				previewBmp.recycle();
				previewBmp = null;

				bmp.recycle();
				bmp = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

            // The progress dialog appears only for more than one picture; a window that is no
            // longer valid only logs BadTokenException.
            if (todayList.size() > 1) {
                progressDialog.setTitle(getString(R.string.regtitle));
                progressDialog.setMessage(getString(R.string.regbody));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(todayList.size());

                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < todayList.size(); i++) {
				try {
					contentValues.put("mime_type", "image/jpeg");
					contentValues.put("_display_name", dateFormat.format(todayList.get(i)) + ".jpg");
					contentValues.put("title", dateFormat.format(todayList.get(i)) + ".jpg");
					contentValues.put("_data", filePath + dateFormat.format(todayList.get(i)) + ".jpg");
					// dateList supplies the millisecond times at the same index as todayList; a
					// shorter dateList throws IndexOutOfBoundsException, and that row is not
					// inserted.
					contentValues.put("date_added", dateList.get(i));
					contentValues.put("datetaken", dateList.get(i));
					contentValues.put("date_modified",  dateList.get(i));
					contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

					progressDialog.setProgress(i);

				} catch (IllegalStateException e) {
					e.printStackTrace();

				} catch (UnsupportedOperationException e) {
					e.printStackTrace();

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}


				try {
					// saveAttributes rewrites the JPEG with its current EXIF data; no tag is
					// changed here.
					new ExifInterface(filePath + dateFormat.format(todayList.get(i)) + ".jpg").saveAttributes();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			todayList.clear();
			dateList.clear();

			progressDialog.setProgress(0);

			try {
				progressDialog.dismiss();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// Back to the configured folder after a subfolder sequence.
			filePath = saveFolderPath;

            // The thumbnail and its pending hide are cleared when thumbnails are in use.
            if (shutterActionFlag == 0) {
                previewImage.setImageBitmap(null);
                previewImage.setVisibility(View.GONE);

                handler.removeCallbacks(previewWaitRunnable);
            }


			try {
				adLayout.removeAllViews();
				adLayout.addView(adView);

			} catch (Exception e) {
				e.printStackTrace();

				try {
					adLayout.removeAllViews();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

    /**
     * Writes one raw NV21 frame as a JPEG at quality 100, named from the time this task runs.
     * Above SDK 7, YuvImage compresses the bytes directly; at 7 or lower, native yuvtoRGB gives
     * pixels for a Bitmap that is compressed instead. A single shot registers itself at once,
     * while burst frames wait for the end of the sequence.
     */
    private class BackgroundSaveNDK extends AsyncTask<byte[], Void, Void> {

        // Taken when the frame is caught, as in BackgroundSaveTask: a burst's frame still being
        // saved when the burst ends or is stopped does not start a second registration.
        private final boolean singleShot = (browsingModeFlag && !nagaraRapidModeFlag) || (!browsingModeFlag && !rapidModeFlag);

        @Override
        protected Void doInBackground(byte[]... todayYuv) {

            // The time is appended here and the file takes the last list entry as its name;
            // sensorFlagList gets the orientation in the same step, so index i matches in both
            // lists.
            dateList.add(System.currentTimeMillis());
            sensorFlagList.add(sensorFlag);

            try {
                FileOutputStream fos;

                if (osVersion > 7) {
                    YuvImage yuvImage = new YuvImage(todayYuv[0], ImageFormat.NV21, prewidth, preheight, null);
                    fos = new FileOutputStream(filePath + dateFormat.format(dateList.get(dateList.size() - 1)) + ".jpg");

                    yuvImage.compressToJpeg(new Rect(0, 0, prewidth, preheight), 100, fos);
                    fos.close();
                    
                } else {
                    fos = new FileOutputStream(filePath + dateFormat.format(dateList.get(dateList.size() - 1)) + ".jpg");
                    bmp = Bitmap.createBitmap(yuvtoRGB(todayYuv[0], prewidth, preheight), prewidth, preheight, Bitmap.Config.ARGB_8888);
                    
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (singleShot) {
                new BackgroundSavetoReg().execute();

            }
        }
    }


	/**
	 * Compresses the converted bitmap to a JPEG at quality 100, named from the TodayBmp date in
	 * the folder captured at creation.
	 */
	private class BackgroundSaveTask extends AsyncTask<TodayBmp, Bitmap, Void> {

		// The folder and the kind of shot are taken when the frame is caught: a burst's last
		// picture stays in the burst's folder after filePath goes back to saveFolderPath, and is
		// not registered again as a single shot when the burst ended or was stopped meanwhile.
		private final String path = filePath;
		private final boolean singleShot = (browsingModeFlag && !nagaraRapidModeFlag) || (!browsingModeFlag && !rapidModeFlag);

		@Override
		protected Void doInBackground(TodayBmp... todayBmp) {

			try {
				FileOutputStream fos = new FileOutputStream(path + dateFormat.format(todayBmp[0].getDate()) + ".jpg");
				todayBmp[0].getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);

				fos.close();

			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();

			} catch (IllegalStateException e) {
				e.printStackTrace();

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void params) {
			// A burst frame does nothing here; the code that ends its sequence registers it and
			// clears the flags.
			if (singleShot) {

				if (!notGalleryFlag) {
					new BackgroundRegTask().execute();

				}

				isShutter = false;
				isRapidShutter = false;
			}
		}
	}


	/**
	 * Registers native-path pictures. For each entry of dateList it inserts a MediaStore row
	 * unless notGalleryFlag is set, and sets the EXIF orientation for vertical pictures. It then
	 * clears the lists and shooting flags, resets filePath and restores the banner.
	 */
	private class BackgroundSavetoReg extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

            // In rapid modes the thumbnail is cleared here; single shots hide it through
            // previewWaitRunnable.
            if ((browsingModeFlag && nagaraRapidModeFlag) || (!browsingModeFlag && rapidModeFlag)) {
                previewImage.setImageBitmap(null);
                previewImage.setVisibility(View.GONE);

            }

            if (dateList.size() > 1) {
                progressDialog.setTitle(getString(R.string.regtitle));
                progressDialog.setMessage(getString(R.string.regbody));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                progressDialog.setMax(dateList.size());

                try {
                    progressDialog.show();

                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < dateList.size(); i++) {

				try {

					// notGalleryFlag skips only the MediaStore row; the EXIF work below still
					// runs.
					if (!notGalleryFlag) {
						contentValues.put("mime_type", "image/jpeg");
						contentValues.put("_display_name", dateFormat.format(dateList.get(i)) + ".jpg");
						contentValues.put("title", dateFormat.format(dateList.get(i)) + ".jpg");
						contentValues.put("_data", filePath + dateFormat.format(dateList.get(i)) + ".jpg");
						contentValues.put("date_added", dateList.get(i));
						contentValues.put("datetaken", dateList.get(i));
						contentValues.put("date_modified", dateList.get(i));

						// This test must stay identical to the one at the EXIF step, so the
						// MediaStore orientation column and the file's EXIF tag agree. When
						// incameraFlag is set, 270 is used instead of 90. contentValues is shared,
						// so a horizontal picture drops the orientation of an earlier one.
						if ((browsingModeFlag && browsingVerticalFlag) || (!browsingModeFlag && sensorFlagList.get(i)) || (!browsingModeFlag && fixedVerticalFlag)) {

							if (!incameraFlag) {
								contentValues.put("orientation", 90);

							} else {
								contentValues.put("orientation", 270);
							}
						} else {
							contentValues.remove("orientation");
						}

						contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

					}

					// Vertical pictures get a 90 degree EXIF orientation, or 270 with
					// incameraFlag; for the others the file's EXIF block is rewritten unchanged.
					if ((browsingModeFlag && browsingVerticalFlag) || (!browsingModeFlag && sensorFlagList.get(i)) || (!browsingModeFlag && fixedVerticalFlag)) {
						try {
							ExifInterface ei = new ExifInterface(filePath + dateFormat.format(dateList.get(i)) + ".jpg");

							if (!incameraFlag) {
								ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));

							} else {
								ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
							}

							ei.saveAttributes();

						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {

						try {
							new ExifInterface(filePath + dateFormat.format(dateList.get(i)) + ".jpg").saveAttributes();

						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					// A failure for one picture is logged and the loop moves on to the next.
					e.printStackTrace();

                }

				// Progress counts finished pictures, so it reads 1 after the first.
				progressDialog.setProgress(i + 1);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void params) {

			// All per-sequence state ends here, including nagaraRapidModeFlag, so a new browsing
			// sequence can start.
			sensorFlagList.clear();
			dateList.clear();

            isShutter = false;
            isRapidShutter = false;


			nagaraRapidModeFlag = false;

			progressDialog.setProgress(0);

			try {
				progressDialog.dismiss();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			filePath = saveFolderPath;

			try {
				adLayout.removeAllViews();
				adLayout.addView(adView);

			} catch (Exception e) {
				e.printStackTrace();

				try {
					adLayout.removeAllViews();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Shows a page's full-screen video by adding its view over the whole root, and opens an image
	 * chooser for uploads. The back button, the back key, onPause and the exit entry each remove
	 * the video view and tell the WebView it was hidden.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			movieView = view;
			customViewCallback = callback;

			parentLayout.addView(movieView);
			movieViewFlag = true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// The callback is kept so the chosen file can be delivered when the chooser returns
			// with request code FILECHOOSER_RESULTCODE.
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");

			startActivityForResult(Intent.createChooser(i, getString(R.string.filechooser)), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// One-argument form, delegating with an empty accept type.
			openFileChooser(uploadMsg, "");
		}
	}

	// Reads the camera's supported sizes and settings, applies the saved
	// preferences to the camera parameters and sizes the preview; onPostExecute then runs the preview setup
	// on the UI thread.
	private class SurfaceHolderTask extends
			AsyncTask<SurfaceHolder, Void, SurfaceHolder> {

		@Override
		protected SurfaceHolder doInBackground(SurfaceHolder... holder) {

			try {
				// If params is null the NullPointerException is logged and supportedSizes stays
				// null, so onPostExecute shows the preview error.
				supportedSizes = params.getSupportedPreviewSizes();

				supportSizeWidth = new int[supportedSizes.size()];
				supportSizeHeight = new int[supportedSizes.size()];

				for (int i = 0; i < supportedSizes.size(); i++) {
					supportSizeWidth[i] = supportedSizes.get(i).width;
					supportSizeHeight[i] = supportedSizes.get(i).height;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (supportedSizes != null && supportedSizes.size() > 0) {
				// Starts from the wider of the first and last supported sizes, whichever end of
				// the list that is.
				size = supportedSizes.get(0);
				lastSize = supportedSizes.get(supportedSizes.size() - 1);
				if (size.width < lastSize.width)
					size = lastSize;

				// save_size holds an index into the supported list, and the default string null
				// means none was chosen. An index beyond the list shows a toast and keeps the
				// wider size.
				String savedSizeIndex = sp.getString("save_size", "null");

				try {
					if (!savedSizeIndex.equals("null")) {
						size.width = supportSizeWidth[Integer.parseInt(savedSizeIndex)];
						size.height = supportSizeHeight[Integer
								.parseInt(savedSizeIndex)];
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SilentCameraFreeActivity.this,
									R.string.size_error, Toast.LENGTH_LONG).show();
						}
					});
				}

				params.setPreviewSize(size.width, size.height);
				try {
					List<String> focusMode = params.getSupportedFocusModes();
					// Focus mode comes from the saved index; without one, auto is chosen when the
					// flattened list offers more than one mode including auto.
					params.setFocusMode(focusMode.get(Integer.parseInt(sp
							.getString("focusmode_list", null))));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					String strParams = params.flatten();

					if (strParams.indexOf("focus-mode-values=") != -1) {
						int index = strParams.indexOf("focus-mode-values=")
								+ "focus-mode-values=".length();
						int lastIndex = strParams.indexOf(";", index);
						String focusModeString = "";

						try {
							focusModeString = strParams.substring(index,
									lastIndex);
						} catch (StringIndexOutOfBoundsException e1) {
							focusModeString = strParams.substring(index);
						}

						String[] focusModeEntries = focusModeString.split(",");

						if (focusModeEntries.length > 1
								&& Arrays.asList(focusModeEntries).contains(
										"auto")) {
							params.setFocusMode("auto");
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// Zoom steps are read from zoom-ratios in the flattened parameters; for example,
				// zoom-ratios=100,150,200 gives three steps with indices 0 to 2. When the key is
				// absent, the parameters' own list is used.
				if (osVersion > 7)
					try {
						zoomRatios = new ArrayList<Integer>();
						String zoomP = params.flatten();

						if (zoomP.indexOf("zoom-ratios=") != -1) {
							int index = zoomP.indexOf("zoom-ratios=")
									+ "zoom-ratios=".length();
							int lastIndex = zoomP.indexOf(";", index);

							try {
								zoomP = zoomP.substring(index, lastIndex);
							} catch (StringIndexOutOfBoundsException e) {
								zoomP = zoomP.substring(index);
							}

							String[] supportedZooms = zoomP.split(",");

							for (int i = 0; i < supportedZooms.length; i++)
								zoomRatios.add(Integer
										.parseInt(supportedZooms[i]));
						} else {
							zoomRatios = params.getZoomRatios();
						}

						// The exposure range is loaded only when the exposure option is on.
						if (exposureFlag) {
							maxExposureValue = params
									.getMaxExposureCompensation();
							minExposureValue = params
									.getMinExposureCompensation();
							extentExposureValue = maxExposureValue
									- minExposureValue;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				// White balance, scene, antibanding and color effect are restored from saved
				// indices. A missing preference, a list the camera does not offer or an index out
				// of range leaves that setting at the camera default.
				try {
					List<String> whiteBalance = params
							.getSupportedWhiteBalance();
					params.setWhiteBalance(whiteBalance.get(Integer
							.parseInt(sp.getString("whitebalance_list", null))));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					List<String> sceneMode = params.getSupportedSceneModes();
					params.setSceneMode(sceneMode.get(Integer.parseInt(sp
							.getString("scenemode_list", null))));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					List<String> antiBanding = params.getSupportedAntibanding();
					params.setAntibanding(antiBanding.get(Integer.parseInt(sp
							.getString("antibanding_list", null))));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					List<String> colorEffects = params
							.getSupportedColorEffects();
					params.setColorEffect(colorEffects.get(Integer
							.parseInt(sp.getString("othereffect_list", null))));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					// All preferences reach the camera in this single call; a rejected combination
					// is only logged.
					camera.setParameters(params);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				prewidth = size.width;
				preheight = size.height;

				// scaleSize reduces the native thumbnail. When both dimensions end in 0 it depends
				// on the display width: with an 800 px display, 1280x720 gives 4, 640x480 gives 2
				// and 320x240 gives 1. Other sizes, such as 176x144, always give 2.
				if (Integer.toString(prewidth).endsWith("0")
						&& Integer.toString(preheight).endsWith("0")) {
					if (prewidth >= display.getWidth())
						scaleSize = 4;
					else if (prewidth >= display.getWidth() / 2)
						scaleSize = 2;
					else
						scaleSize = 1;
				} else {
					scaleSize = 2;
				}

				if (!browsingModeFlag) {
					// Camera mode scales the preview to the display height, then shrinks it to fit
					// the width if it is still too wide. Example on an 800x480 display: 1280x960
					// scales by 0.5 to 640x480 and fits.
					if (display.getHeight() != size.height) {
						try {
							double ratio = (double) display.getHeight()
									/ size.height;
							size.height = (int) (size.height * ratio);
							size.width = (int) (size.width * ratio);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}

					if (display.getHeight() < size.height
							|| display.getWidth() < size.width) {
						if (display.getWidth() < size.width) {
							try {
								double ratio = (double) display.getWidth()
										/ size.width;
								size.height = (int) (size.height * ratio);
								size.width = (int) (size.width * ratio);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						} else if (display.getHeight() < size.height) {
							try {
								double ratio = (double) display.getHeight()
										/ size.height;
								size.height = (int) (size.height * ratio);
								size.width = (int) (size.width * ratio);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (!browsingModeFlag) {
					// The surface takes the fitted size, while the frame size stays in prewidth
					// and preheight.
					cameraPreview.getLayoutParams().width = size.width;
					cameraPreview.getLayoutParams().height = size.height;
				} else {
					// Browsing mode shows the preview at 1/fakeSize, with width and height swapped
					// above SDK 7 because the preview is turned 90 degrees. Example: 640x480 with
					// fakeSize 4 gives 120x160, placed dp5 from the left and dp55 above the
					// bottom.
					fakeSize = Integer.parseInt(sp.getString("fake_size", "4"));

					if (fakeSize == 0)
						fakeSize = 4;

					if (osVersion > 7) {
						fakeSizeWidth = size.height / fakeSize;
						fakeSizeHeight = size.width / fakeSize;
					} else {
						fakeSizeWidth = size.width / fakeSize;
						fakeSizeHeight = size.height / fakeSize;
					}

					cameraPreviewParams = new FrameLayout.LayoutParams(
							fakeSizeWidth, fakeSizeHeight, Gravity.BOTTOM
									| Gravity.LEFT);
					cameraPreviewParams.setMargins(dp5, 0, 0, dp55);

					if (osVersion > 7) {
						try {
							// Portrait browsing needs the preview turned 90 degrees.
							// setDisplayOrientation is called directly, or through reflection if
							// that throws, and only through reflection on SDK 7 and lower.
							camera.setDisplayOrientation(90);
						} catch (RuntimeException e) {
							try {
								method = camera.getClass().getMethod(
										"setDisplayOrientation",
										int.class);
							} catch (NullPointerException e1) {
								e1.printStackTrace();
							} catch (SecurityException e1) {
								e1.printStackTrace();
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							}
							try {
								method.invoke(camera, 90);
							} catch (NullPointerException e1) {
								e1.printStackTrace();
							} catch (IllegalArgumentException
									| IllegalAccessException
									| InvocationTargetException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						try {
							method = camera.getClass().getMethod(
									"setDisplayOrientation",
									int.class);
						} catch (SecurityException e1) {
							e1.printStackTrace();
						} catch (NoSuchMethodException e1) {
							e1.printStackTrace();
						}
						try {
							method.invoke(camera, 90);
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}

			}

			// The holder is passed on so onPostExecute can attach it to the camera on the UI
			// thread.
			return holder[0];

		} // end of doInBackground

		/**
		 * Without a supported-size list the preview cannot be set up, and the alert's OK finishes
		 * the activity. Otherwise the holder is attached before startPreview, and then the
		 * thumbnail view, the zoom and exposure bars or the browsing visibility are set up.
		 */
		@Override
		protected void onPostExecute(SurfaceHolder holder) {
			if (supportedSizes != null) {

				//Set preview display to camera
				try {
					camera.setPreviewDisplay(holder);
				} catch(NullPointerException e) {
					e.printStackTrace();
				} catch(RuntimeException e) {
					Toast.makeText(
							SilentCameraFreeActivity.this,
							R.string.camera_preview_error,
							Toast.LENGTH_LONG
					).show();
				} catch(IOException e) {
					e.printStackTrace();
				}

				cameraPreview.setLayoutParams(cameraPreviewParams);

				try{
					camera.startPreview();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				try{
					setPreviewImage();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				if(!browsingModeFlag){
					//Camera Mode
					if (osVersion > 7) {
						// This runs on each surface creation, so old bars are removed before new
						// ones are added.
						vSeekBarParent.removeView(vSeekBar);
						parentLayout.removeView(vSeekBarParent);

						eSeekBarParent.removeView(eSeekBar);
						parentLayout.removeView(eSeekBarParent);

						if(!zoomHiddenFlag){
							//Zoom button

							try {
								// A maximum of zoomRatios.size() - 1 makes every progress value a
								// valid zoom index.
								vSeekBar.setMax(zoomRatios.size() - 1);
							} catch (NullPointerException e){
								e.printStackTrace();
							}
							vSeekBar.setProgress(0);

							vSeekBarParent.addView(vSeekBar, vSeekBarParams);
							// The button block moves dp30 from the right to clear the zoom bar, or
							// sits dp5 away without it.
							buttonParentParams.rightMargin = dp30;
							parentLayout.addView(vSeekBarParent, vSeekBarParentParams);
							
						} else {
							
							buttonParentParams.rightMargin = dp5;
							
						}

						if(exposureFlag) {
							//Exposure button
							eSeekBar = new VerticalSeekBar(SilentCameraFreeActivity.this);
							eSeekBar.setOnSeekBarChangeListener(

									new SeekBar.OnSeekBarChangeListener() {
										
										public void onStartTrackingTouch(SeekBar seekBar) {
										}

										public void onStopTrackingTouch(SeekBar seekBar) {
										}

										// Progress変更に連動
										public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

											try {
												// Progress from 0 to the extent maps to compensation
												// progress - max. Example: a range of -2..2 gives
												// extent 4, and progress 0 gives -2, 2 gives 0, and
												// 4 gives 2.
												params.setExposureCompensation(progress-maxExposureValue);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
											try {
												camera.setParameters(params);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}
									}
									
							);

							eSeekBar.setPadding(dp15, 0, dp15, 0);
							eSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eprogressbase));
							eSeekBar.setThumb(getResources().getDrawable(R.drawable.ethumb));
							eSeekBar.setMax(extentExposureValue);
							// A programmatic setProgress also reaches the listener, so the bar
							// starts in the middle and applies that value; with -2..2 that is
							// progress 2 and compensation 0.
							eSeekBar.setProgress(extentExposureValue/2);

							eSeekBarParent.addView(eSeekBar, eSeekBarParams);
							parentLayout.addView(eSeekBarParent, eSeekBarParentParams);

						}
					}
				} else {
					//Browsing Mode
					if(exposureFlag){
						// Exposure is reset to 0 in params only; it reaches the camera with the
						// next setParameters.
						exposureValue = 0;
						params.setExposureCompensation(exposureValue);
					}

					// The small preview follows the open button and stays hidden while
					// bOpenButtonFlag is set.
					if(!bOpenButtonFlag) {
						cameraPreview.setVisibility(View.VISIBLE);
					} else {
						cameraPreview.setVisibility(View.GONE);
					}

				}
			} else {
				AlertDialog.Builder previewAlert = new AlertDialog.Builder(SilentCameraFreeActivity.this);
				previewAlert.setTitle(R.string.previewerror_title);
				previewAlert.setMessage(R.string.previewerror_message);
				previewAlert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				);
				try {
					previewAlert.show();
				} catch(WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * A SeekBar drawn and touched vertically: measuring and sizing use swapped width and height,
	 * drawing is turned -90 degrees, and the touch position maps to progress with the top as the
	 * maximum.
	 */
	public class VerticalSeekBar extends SeekBar {

	    public VerticalSeekBar(Context context) {
	        super(context);
	    }

	    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    public VerticalSeekBar(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    /**
	     * Width and height are passed swapped, so the parent lays out a horizontal bar as long as
	     * this view is tall.
	     */
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(h, w, oldh, oldw);
	    }

	    @Override
	    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	        // The measured sizes are swapped back, so the view itself occupies a tall, narrow
	        // area.
	        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	    }

	    @Override
	    protected void onDraw(Canvas c) {
	        // Rotating by -90 and moving left by the height brings the horizontal drawing into the
	        // view, with its start at the bottom.
	        c.rotate(-90);
	        c.translate(-getHeight(), 0);

	        super.onDraw(c);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (!isEnabled()) {
	            return false;
	        }

	        switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // The top maps to the maximum and the bottom to 0. Example: max 10, height 200
                    // and a touch at y 50 give 10 - (int)2.5 = 8; positions outside the bar are
                    // clamped by setProgress.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // Re-runs the swapped size handling after each change of progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
	        }

	        // Every event is consumed while the bar is enabled, including cancel.
	        return true;
	    }
	}
}

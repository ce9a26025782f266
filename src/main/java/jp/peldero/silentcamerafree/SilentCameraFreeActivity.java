package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	// ネイティブコード・ライブラリの読み込み
	static {
		// The native library is loaded once, when the class is first initialized. If it cannot be
		// found, an UnsatisfiedLinkError is thrown before any activity instance exists.
		System.loadLibrary("save-jni");
	}

	// 撮影した画像とその日時の組
	private class TodayBmp {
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

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

	private static final int FILECHOOSER_RESULTCODE = 1;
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
	private FrameLayout.LayoutParams tTParams;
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
	private LinearLayout.LayoutParams myAdParams;
	private FrameLayout.LayoutParams pBarParentParams;
	private ProgressBar progressBar;
	private FrameLayout.LayoutParams progressBarParams;
	private LinearLayout.LayoutParams addressBarLayoutParams;
	private LinearLayout.LayoutParams addressBarEditTextParams;
	private int second;

	private ProgressDialog progressDialog;

	private Camera camera = null;							// カメラオブジェクト
	private Bitmap bmp;
	private Bitmap previewBmp;								// プレビュー用Bitmap
	private Bitmap dummyBmp;
	private BitmapDrawable bmd;
	private Matrix matrix;
	private Method method;
	private SimpleDateFormat dateFormat;
	private ContentValues contentValues;
	private ContentResolver contentResolver;
	private ArrayList<TodayBmp> todayBmpList = new ArrayList<TodayBmp>();			// 今日作った写真
	private ArrayList<Date> todayList = new ArrayList<Date>();
	private ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
	private ArrayList<Boolean> sensorFlagList = new ArrayList<Boolean>();
	private ArrayList<Long> dateList = new ArrayList<Long>();

	// フラグ
	private boolean shutterButtonFlag;
	private boolean resetButtonFlag;
	private boolean stopButtonFlag;
	private boolean autoFocusButtonFlag;
	private boolean autoShutterButtonFlag;
	private boolean autoFocusShutterFlag;
	private boolean focusLongClickFlag;
	private boolean shutterLongClickFlag;
	private boolean openButtonFlag;
	private boolean browsingKeepFlag;
	private boolean volumeFlag;				// 音量キーフラグ
	private boolean isShutter;
	private boolean isRapidShutter;
	private boolean galleryBugFixFlag;
	private boolean zoomHiddenFlag;
	private boolean normalKeepFlag;
	private boolean nagaraRapidModeFlag;
	private boolean rapidModeFlag;
	private boolean backButtonFlag;
	private boolean sensorFlag;
	private boolean shortcutFlag;
	private boolean browsingModeFlag;
	private boolean modeChangeFlag;
	private boolean browsingVerticalFlag;
	private boolean exposureFlag;
	private boolean exposureButtonFlag;
	private boolean notGalleryFlag;
	private boolean incameraFlag;
	private boolean otherFolderFlag;
	private boolean zoomOutButtonFlag;
	private boolean zoomInButtonFlag;
	private boolean movieViewFlag;
	private boolean armFlag;
	private boolean rapidAutoFocusFlag;
	private boolean fixedVerticalFlag;
	private boolean flashFlag;
	private boolean historyFlag;
	private boolean bOpenButtonFlag;
	private boolean addressBarFlag;
	private boolean autoAspectFlag;
	private boolean backKeyFlag;
	private boolean clearCacheFlag;
	private boolean toolButtonCancelFlag;
	private boolean isJP;


	// 数字系の値
	private int todayBmpCount;
	private int conti;
	private int reStartTimes;
	private int resetSecond;
	private int resetConti;
	private int maxExposureValue;
	private int minExposureValue;
	private int exposureValue;
	private int extentExposureValue;
	private int shutterActionFlag;
	private int sceneInt;
	private int whiteInt;
	private int colorInt;
	private int flashInt;
	private int osVersion;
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
	private int prewidth;
	private int preheight;
	private int fakeSize;
	private int fakeSizeHeight;
	private int fakeSizeWidth;

	private double x;
	private final int REPEAT_INTERVAL_TIMER  =  1000;
	/**
	 * The interval starts at REPEAT_INTERVAL_TIMER, which is 1000.
	 */
	private int repeatIntervalConti = REPEAT_INTERVAL_TIMER;
	private int zoomValue;
	private int antiInt;
	private int scaleSize = 1;

	// 時間の計測用ハンドラ
	private Handler handler;

	// センサー
	private SensorManager sensorManager;

	// スケジュールされるタイマー
	private Runnable runnable;
	private Runnable runnable2;
	private Runnable previewWaitRunnable;

	// 設定情報
	private static SharedPreferences sp;

	// ディスプレイ情報を受け取る
	private Display display;

	private ArrayList<PageData> bookmarkList = new ArrayList<PageData>();
	private ArrayList<PageData> historyList = new ArrayList<PageData>();

	// システムサービス
	private Vibrator vib;

	// ズーム倍率配列
	private List<Integer> zoomRatios;

	private Context context = this;

	// サポートされているカメラ解像度とアスペクト比のリスト
	private List<Camera.Size> supportedSizes;
	private Camera.Parameters params;
	private Camera.Size size;
	private Camera.Size size2;
	private int supportSizeSize;
	private int[] supportSizeWidth;
	private int[] supportSizeHeight;

	// 文字列
	static final String MATCH_URL = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	private String filePath;
	private String saveFolderPath;
	private String historyPath;
	private String bookmarkPath;
	private String googleUrl;
	private byte[] mBitmapArray;

	private TextView aspectText;
	private TextView contiText;

	// 画面サイズレイアウトプロパティ
	private FrameLayout.LayoutParams cameraPreviewParams;
	private LinearLayout.LayoutParams vSeekBarParams;
	private LinearLayout.LayoutParams eSeekBarParams;
	private LinearLayout.LayoutParams tTPChildParams;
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
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// カメラプレビュー用サーフェスのコールバック
	private SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 初回のオープンに失敗した場合はもう一度だけ試す
			try {
				// Camera.open(int) exists only from API 9, so older systems always open the
				// default camera. When incameraFlag is set, camera id 1 is opened instead.
				if (osVersion >= 9 && incameraFlag) {
					camera = Camera.open(1);
				} else {
					camera = Camera.open();
				}
				// Reading the parameters sits inside the try block, so a failure here also
				// triggers the single retry.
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
					// After the second failure the activity is finished and a toast is shown.
					finish();
					Toast.makeText(SilentCameraFreeActivity.this,
							getString(R.string.camera_open_error),
							Toast.LENGTH_LONG).show();
				}
			}
			SurfaceHolderTask surfaceHolderTask = new SurfaceHolderTask();
			surfaceHolderTask.execute(new SurfaceHolder[]{holder});
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// If no camera was ever opened, camera is null and the NullPointerException is
				// caught here. Releasing the camera frees it for other apps, and nulling the field
				// marks it as gone.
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
			// Clearing the callback first means only one frame is saved per shutter action.
			camera.setPreviewCallback(null);
			// 0 saves the frame and shows it as a thumbnail, 1 only saves it, and 2 vibrates for
			// 50 ms and then saves. Any other value drops the frame, because the callback is
			// already cleared.
			switch (shutterActionFlag) {
				case 0:
					saveCard(data);
					previewImage.setVisibility(View.VISIBLE);
					previewImage.setImageBitmap(previewBmp);
					// The thumbnail is hidden again only outside rapid mode. In browsing mode that
					// is decided by nagaraRapidModeFlag, and in camera mode by rapidModeFlag. In a
					// rapid mode the last thumbnail stays visible.
					if ((browsingModeFlag && !nagaraRapidModeFlag)
							|| (!browsingModeFlag && !rapidModeFlag)) {
						previewWaitRunnable = new Runnable() {
							@Override
							public void run() {
								try {
									// The 1.5 s wait is a sleep inside a runnable posted with zero
									// delay. It therefore holds the thread of handler, which is
									// created in onCreate, for that time.
									Thread.sleep(1500L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								previewImage.setImageBitmap(null);
								previewImage.setVisibility(View.GONE);
								// This drops any other pending posts of the same runnable.
								handler.removeCallbacks(previewWaitRunnable);
							}
						};
						handler.postDelayed(previewWaitRunnable, 0L);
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
	 * Each tracker is created lazily on first request and then cached, so repeated calls with the
	 * same name return the same instance. The method is synchronized so that two callers cannot
	 * both create a tracker for the same name.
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
		// armFlag is set when os.arch contains arm in any of the three listed cases, contains 86
		// (this matches both x86 and x86_64), or contains mips.
		String arm = System.getProperty("os.arch");
		if (arm.indexOf("arm") != -1 || arm.indexOf("ARM") != -1
			|| arm.indexOf("Arm") != -1 || arm.indexOf("86") != -1
			|| arm.indexOf("mips") != -1) {
			armFlag = true;
		}
		osVersion = Build.VERSION.SDK_INT;
		modeChangeFlag = true;
		// Window features must be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //プログレスバー利用

		// ディスプレイ情報を取得
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		handler = new Handler();
		// mkdir creates only the last directory level. If the parent is missing, it returns false
		// and nothing is created.
		filePath = getExternalStoragePath();
		File newdir = new File(filePath);
		if(!newdir.exists()){
			newdir.mkdir();
		}
		// Any default language code containing "ja" counts as Japanese.
		if (Locale.getDefault().getLanguage().indexOf("ja") != -1) {
			isJP = true;
		} else {
			isJP = false;
		}

		// モード設定ファイルのない場合の例外処理(カメラモードを初期状態とする)
		File MODESETTINGS;
		// On first run the mode file is written with "CAMERA", so the read below finds a file and
		// starts in camera mode.
		MODESETTINGS = new File(context.getFilesDir().getPath() + "/" + "MODESETTINGS.txt");
		if (MODESETTINGS.exists() == false) {
			FileOutputStream fos;
			BufferedWriter bw;
			String Mode = "CAMERA";
			try {
				fos = context.openFileOutput("MODESETTINGS.txt",Context.MODE_PRIVATE);
				bw = new BufferedWriter(new OutputStreamWriter(fos));
				bw.write(Mode);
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
			// An empty file makes readLine return null. The resulting NullPointerException is
			// caught below, and the app falls back to camera mode.
			FileInputStream fis = context.openFileInput("MODESETTINGS.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String str = br.readLine();
			// Any first line containing CAMERA selects fullscreen landscape. Every other line
			// selects portrait browsing mode. The fullscreen flag is added before setContentView.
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
			// If this file is missing or empty, rapidModeFlag keeps its default of false.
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
		// getDimension returns pixels for the current screen density, and the cast truncates. For
		// example, 5dp at density 1.5 is 7.5 px, which is stored as 7.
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

		// The root frame fills the window, and onCreateSilentCamera builds everything else inside
		// it.
		this.setContentView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		onCreateSilentCamera();

	}
}

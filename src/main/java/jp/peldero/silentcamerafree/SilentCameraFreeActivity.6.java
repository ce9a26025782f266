package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener
{
	private static SharedPreferences sp;
	private Runnable runnable,runnable2;
	private Handler handler;
	private Bitmap dummyBmp;
	private Method method;
	private BitmapDrawable bmd;
	private boolean browsingModeFlag, isShutter, isJP, toolButtonCancelFlag, historyFlag;
	private WebView webView;
	private EditText addressBarEditText;
	private SpannableStringBuilder addressBarEditTextBuilder;
	private FrameLayout parentLayout;
	private FrameLayout.LayoutParams cameraPreviewParams, wrapBrowsingLayoutParams, buttonParentParams, adParams, tTParams, fakeandAdParentParams;
	private LinearLayout wrapBrowsingLayout, addressBarLayout, buttonParent, leftParent, rightParent, timerTextParent, vSeekBarParent, vhParent;
	private LinearLayout.LayoutParams addressBarLayoutParams, addressBarEditTextParams, toolButtonParams, fakeParentParams,
			webViewParams, leftParentParams, rightParentParams, topButtonParams, fakeChildTopParams, tTPChildParams, bButtonParams;
	private int dp5, dp55, fakeSize;
	private ImageButton toolButton;
	private String googleUrl, historyPath;
	private ValueCallback<Uri> mUploadMessage;
	private LinearLayout fakeParent, fakeChildTop, fakeChildBottom, fakeandAdParent, adLayout;
	private SensorManager sensorManager;
	private SurfaceView cameraPreview;
	private ArrayList<PageData> historyList;
	private Context context;

	/**
	 * Records a visited page in history. Nothing happens while historyList is null.
	 */
	public void addHistory(Bitmap iconBmp,String title,String url)
	{
		try
		{
			if(historyList!=null)
			{
				// Drops stored entries whose URL contains the new one, so a revisited page moves
				// to the end instead of appearing twice.
				for(int i=0;i<historyList.size();i++)
					if(historyList.get(i).getUrl().indexOf(url) != -1)
						historyList.remove(i);

				// Drops the oldest entry once 100 are held, which keeps the saved list near that
				// size.
				if(historyList.size()>99)
					historyList.remove(0);

				byte[] bma;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// A null icon throws here and falls back to the placeholder bitmap, so every
					// entry gets icon bytes.
					iconBmp.compress(CompressFormat.PNG, 100, baos);
					bma = baos.toByteArray();
				}catch (NullPointerException e)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					dummyBmp.compress(CompressFormat.PNG, 100, baos);
					bma = baos.toByteArray();
				}

				PageData pageData = new PageData(bma, title, url);
				historyList.add(pageData);

				try
				{						
					// Rewrites the whole file with the full list on every call. PageData must stay
					// Serializable for writeObject to succeed.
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
	 * Detaches the children of every container. Each step has its own try so that a null container
	 * skips only that step and the rest still run.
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

		// These two calls are unguarded, so sensorManager must be set before this is called.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sensorManager.unregisterListener(this);
	}

	/**
	 * Cancels pending posts of both runnables and clears the shutter flag. The flag is reset even
	 * when handler is null.
	 */
	public void onDeleteRunnable()
	{
		try
		{
			if(runnable!=null)
			{
				handler.removeCallbacks(runnable);
			}
			if(runnable2!=null)
			{
				handler.removeCallbacks(runnable2);
			}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		isShutter = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		//Result carrying a URL to load
		if(requestCode == 0)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// Assumes a returned intent whenever the result is OK.
				webView.loadUrl(intent.getStringExtra("URL"));
			}
		}

		//File browsing
		if(requestCode == 1)
		{
			// Returns early when no upload is waiting for an answer.
			if(null == mUploadMessage) return;
			// A cancelled result or a missing intent passes null. The callback is then cleared so
			// it is answered only once.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}

	}

	//native method
	public native int[] rgbPreview(byte[] rgb,int width,int height, int type);
	public native int[] yuvtoRGB(byte[] yuv, int width, int height);

	/**
	 * Attaches views for the current mode in onPreExecute, which runs on the UI thread, and sets
	 * up the mode in doInBackground.
	 */
	private class BackgroundChange extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			if(browsingModeFlag)
			{
				// fake_size is stored as a string, so a non-numeric value throws
				// NumberFormatException here.
				fakeSize = Integer.parseInt(sp.getString("fake_size", "4"));
				// Child order sets stacking in a FrameLayout. With fake_size 0 the preview is
				// added first and lies beneath the browser; otherwise it is added last and drawn
				// over it.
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
				// addView throws IllegalStateException if the preview already has a parent, for
				// example when this runs again without onDeleteResource. The error is caught and
				// the existing placement is kept.
				try
				{
					parentLayout.addView(cameraPreview, cameraPreviewParams);
				}catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
		}

		protected Void doInBackground(Void... result)
		{
			if(browsingModeFlag)
			{
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						super.onPageStarted(view, url, favicon);

						toolButtonCancelFlag = true;
						toolButton.setImageResource(R.drawable.toolbutton_cancel);

						addressBarEditText.setText("");
						addressBarEditTextBuilder.clear(); 

						bmd = new BitmapDrawable(dummyBmp);
						// The icon is a square half the address bar's height. The span covers
						// index 0, the first of the two leading spaces, so the icon replaces that
						// space.
						bmd.setBounds ( 0, 0, addressBarEditText.getHeight()/2 , addressBarEditText.getHeight()/2 );

						addressBarEditTextBuilder.append("  "+url);
						addressBarEditTextBuilder.setSpan(new ImageSpan(bmd, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						addressBarEditText.setText(addressBarEditTextBuilder);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						toolButtonCancelFlag = false;
						toolButton.setImageResource(R.drawable.toolbutton);

						addressBarEditText.setText("");
						addressBarEditTextBuilder.clear();

						// A page without a favicon keeps the icon left from the previous bmd.
						if(webView.getFavicon()!=null)
						{  
							bmd = new BitmapDrawable(webView.getFavicon());
						}

						bmd.setBounds ( 0, 0, addressBarEditText.getHeight()/2 , addressBarEditText.getHeight()/2 );

						addressBarEditTextBuilder.append("  "+url);
						addressBarEditTextBuilder.setSpan(new ImageSpan(bmd, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						addressBarEditText.setText(addressBarEditTextBuilder);

						// While historyFlag is set, finished pages are not recorded.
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
					Field nameField = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
					nameField.setAccessible(true);
					nameField.set(webSettings, false);
				}catch(Exception e)
				{
					e.printStackTrace();
					// If the field cannot be reached, the public setter turns zoom off instead.
					webSettings.setBuiltInZoomControls(false);
				}

				try
				{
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
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setType(mimetype);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});

				if(sp.contains("url_set"))
				{
					googleUrl = sp.getString("url_set", "http://");
				}

				try
				{
					if(googleUrl.equals("http://") || googleUrl.equals(""))
					{
						googleUrl = getString(R.string.googleurl);
					}

				}catch (NullPointerException e)
				{
					e.printStackTrace();
					if(isJP)
					{
						googleUrl = "http://google.co.jp";
					}else
					{
						googleUrl = "http://google.com";
					}
				}

				// Loads the start page only when there is no back history, so an existing session
				// is kept.
				if(!webView.canGoBack())
				{
					webView.loadUrl(googleUrl);
				}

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

				// Saves the mode as BROWSING in app-private MODESETTINGS.txt, replacing the
				// previous content.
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

				adLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				adParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				timerTextParent.setOrientation(LinearLayout.VERTICAL);
				// #70000000 is black at alpha 0x70, which is 112/255 or about 44% opaque.
				timerTextParent.setBackgroundColor(Color.parseColor("#70000000"));
				timerTextParent.setPadding(dp5, dp5, dp5, dp5);

				tTParams.setMargins(dp5, dp5, dp5, dp5);
				tTParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

				tTPChildParams.gravity = Gravity.BOTTOM;


				// Saves the mode as CAMERA, overwriting whatever mode was stored before.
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

	}
}

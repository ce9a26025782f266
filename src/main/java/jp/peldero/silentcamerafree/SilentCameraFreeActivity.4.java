package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {
	
	//DataField
	private static SharedPreferences sp;
	private LinearLayout adLayout;
	private Handler handler;
	private Runnable runnable;
	private Runnable runnable2;
	private Camera camera;
	private int second;
	private int conti;
	private int resetSecond;
	private int resetConti;
	private TextView timerText;
	private TextView contiText;
	private boolean galleryBugFixFlag;
	private String filePath;
	private Bitmap bmp;
	private Bitmap previewBmp;
	private ImageView previewImage;
	private int prewidth;
	private int preheight;
	private SimpleDateFormat dateFormat;
	private boolean notGalleryFlag;
	private boolean isShutter;
	private boolean isRapidShutter;
	private ArrayList<Bitmap> bmpList;
	private ArrayList<Date> todayList;
	private ArrayList<Long> dateList;
	private ArrayList<TodayBmp> todayBmpList;
	private int todayBmpCount;
	private boolean rapidModeFlag;
	private boolean nagaraRapidModeFlag;
	private boolean browsingModeFlag;
	private boolean rapidAutoFocusFlag;
	private boolean otherFolderFlag;
	private boolean autoFocusShutterFlag;
	private boolean sensorFlag;
	private boolean fixedVerticalFlag;
	private boolean incameraFlag;
	private int shutterActionFlag;
	private int repeatIntervalConti;
	private Camera.Parameters params;
	private Camera.Size size;
	private int dp5;
	private int fakeSizeWidth;
	private int fakeSizeHeight;
	private FrameLayout parentLayout;
	private FrameLayout.LayoutParams layoutParams;
	private Matrix matrix;
	private int osVersion;
	private boolean armFlag;
	private int scaleSize;
	private final Camera.PreviewCallback savePreviewImage;
	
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
	
	public void onShutter(){
		
		adLayout.removeAllViews();
		// isShutter blocks a second press while a capture is in progress. The rapid path clears it
		// in onAutoShutter once conti reaches 0.
		if(!isShutter) {
			isShutter = true;
			if(!armFlag) {
				todayBmpCount = 0;
				todayBmpList.clear();
			}
			// && binds tighter than ||. Rapid mode applies when browsing with nagaraRapidModeFlag,
			// or when not browsing with rapidModeFlag.
			if(browsingModeFlag && nagaraRapidModeFlag ||
					! browsingModeFlag && rapidModeFlag) {
				//ShutterButtonボタン処理
				isRapidShutter = true;
				if(otherFolderFlag) {
					Date today = new Date();
					String newFolder = dateFormat.format(today);
					filePath = filePath + "SC" + newFolder + "/";
					File newdir = new File(filePath); 
					if (!newdir.exists()){ 
						newdir.mkdir();  
					}
				}
				runnable = new Runnable(){
					public void run() {
						// Both counters at zero means the previous sequence has finished, so the
						// timer and burst count are reloaded from the reset values.
						if (second == 0 && conti == 0) {
							if(sp.contains("timer_set")) {
								try {
									second = resetSecond;
								}catch(NumberFormatException e){
									second = 0;
								}
								timerText.setText(getString(R.string.timer_text) + second);
							}
							if(sp.contains("conti_set")) {
								try {
									conti = resetConti;
								}catch(NumberFormatException e){
									conti = 1;
								}
								contiText.setText(getString(R.string.conti_text) + conti);
							}
						}
						// The first tick runs 100 ms after the press and then one tick per second.
						// With second = 3, shooting starts about 3.1 s after the press.
						if (second != 0) {
							second--;
							timerText.setText(getString(R.string.timer_text) + second);
							handler.postDelayed(this, 1000);
						} else {
							if(autoFocusShutterFlag) {
								try {
									camera.autoFocus(new Camera.AutoFocusCallback(){
										public void onAutoFocus(boolean success,Camera camera){
											onAutoShutter();
										}
									});
								} catch (NullPointerException e){
									// If autoFocus throws NullPointerException, shooting starts
									// anyway without focus.
									onAutoShutter();
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
							}else{
								onAutoShutter();
							}
							handler.removeCallbacks(runnable);
							runnable = null;
						}
					}
				};
				handler.postDelayed(runnable,100);
			} else {
				if (autoFocusShutterFlag) {
					//一回押しのAF撮影ボタン処理
					try {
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
						e.printStackTrace();
					}
				}else{
					//一回押しの撮影ボタン処理
					camera.setPreviewCallback(savePreviewImage);
				}
			}
		}
	}
		
	public void onAutoShutter(){
		runnable2 = new Runnable() {
			public void run() {
				// Each tick arms one capture and schedules the next after repeatIntervalConti ms.
				// With conti = 5 and 500 ms, captures are armed at about 100, 600, 1100, 1600 and
				// 2100 ms, and the sixth tick ends the burst.
				if (conti != 0) {
					conti--;
					contiText.setText(getString(R.string.conti_text) + conti);
					if (rapidAutoFocusFlag) {
						try {
							camera.autoFocus(new Camera.AutoFocusCallback(){
								public void onAutoFocus(boolean success,Camera camera){
									try {
										// This sleep blocks the thread the callback runs on for
										// 200 ms after focusing, before the capture is armed.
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
					if(armFlag) {
						BackgroundSavetoReg asr = new BackgroundSavetoReg();
						asr.execute();
					}
					else {
						if(!notGalleryFlag) {
							BackgroundRegTask ait = new BackgroundRegTask();
							ait.execute();
						}
					}
					// Clearing both flags here lets the next shutter press start a new sequence.
					isShutter = false;
					isRapidShutter = false;
					handler.removeCallbacks(runnable2);
					runnable2 = null;
				}
			}
		};
		handler.postDelayed(runnable2,100);
	}
		
	/**
	 * This returns true whenever imgYUV is non-null, even if saving failed.
	 */
	private boolean saveCard(byte[] imgYUV){
		boolean saveFlag = false;
		if(imgYUV != null){
			try {
				savePicture(imgYUV);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError saving is retried once after a GC. A second failure cancels
				// the pending runnables, alerts the user and still registers what was already
				// saved.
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
					if(armFlag){
						BackgroundSavetoReg asr = new BackgroundSavetoReg();
						asr.execute();
					}else{
						if(!notGalleryFlag) {
							BackgroundRegTask ait = new BackgroundRegTask();
							ait.execute();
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
	
	public void savePicture(byte[] imgYUV){
		if(!armFlag){
			// Convert the NV21 preview frame to ARGB pixels
			int[] imgRGB = new int[prewidth*preheight];
			int uvp, yp, y1192, y, r, g, b, u = 0, v = 0, j, i;
			int frameSize = prewidth * preheight;
			yp = 0;
			for (j = 0; j < preheight; j++) {
				// NV21 stores a full Y plane of frameSize bytes followed by interleaved V/U pairs,
				// one pair per 2x2 pixel block. So row j reads chroma row j>>1. For 640x480 the
				// chroma for row 3 starts at 307200 + 1*640 = 307840.
				uvp = frameSize + (j >> 1) * prewidth;
				for (i = 0; i < prewidth; i++) {
					// Luma is offset by 16 in video range, and values below that are clamped to
					// black.
					y = (0xff & ((int) imgYUV[yp])) - 16;
					if (y < 0) y = 0;
					// A new V,U pair is read only on even columns, so each pair is shared by two
					// neighbouring pixels and uvp advances by 2 per two pixels.
					if ((i & 1) == 0) {
						v = (0xff & imgYUV[uvp++]) - 128;
						u = (0xff & imgYUV[uvp++]) - 128;
					}
					// The BT.601 coefficients are in fixed point scaled by 1024, for example
					// 1192/1024 ≈ 1.164 and 1634/1024 ≈ 1.596.
					y1192 = 1192 * y;
					r = (y1192 + 1634 * v);
					g = (y1192 - 833 * v - 400 * u);
					b = (y1192 + 2066 * u);
	
					// 262143 is 2^18-1, the 8-bit channel maximum scaled by 1024, so each channel
					// stays within 0..255 after the shifts below.
					r = (r < 0) ? 0 : (r > 262143) ? 262143 : r;
					g = (g < 0) ? 0 : (g > 262143) ? 262143 : g;
					b = (b < 0) ? 0 : (b > 262143) ? 262143 : b;
	
					// Bits 10..17 of each channel are moved into place: r<<6 lands in bits 16..23,
					// g>>2 in bits 8..15 and b>>10 in bits 0..7. Alpha is always opaque.
					imgRGB[yp] = 0xff000000 | ((r << 6) & 0xff0000)
							| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
					yp++;
				}
			}
			bmp = Bitmap.createBitmap(imgRGB, prewidth, preheight, Bitmap.Config.ARGB_8888);
			if(shutterActionFlag == 0) previewBmp = bmp;
			if(browsingModeFlag  || sensorFlag || fixedVerticalFlag) {
				matrix = new Matrix();
				matrix.postRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, prewidth, preheight, matrix, true);
				if(shutterActionFlag == 0 && browsingModeFlag) previewBmp = bmp;
			}
			Date today = new Date();
			todayList.add(today);
			dateList.add(System.currentTimeMillis());
			bmpList.add(bmp);
			TodayBmp todayBmp = new TodayBmp(bmpList.get(bmpList.size()-1),todayList.get(todayList.size()-1));
			// The bitmap travels only inside todayBmp, so bmpList has the same size after this
			// call as before it.
			bmpList.remove(bmpList.size()-1);
			BackgroundSaveTask bmpTask = new BackgroundSaveTask();
			bmpTask.execute(todayBmp);
		}else{
			new BackgroundSaveNDK().execute(imgYUV);
			if(shutterActionFlag == 0){
				try{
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
	
	public void createPreviewBmp(final int[] imgRGB){
		// scaleSize must be non-zero, and imgRGB must hold at least
		// (prewidth/scaleSize)*(preheight/scaleSize) pixels. For 640x480 with scaleSize 2 that is
		// 320x240. After rotation and the 0.5 scale below the result is 120x160.
		previewBmp = Bitmap.createBitmap(imgRGB, (int)(prewidth / scaleSize),
				(int)(preheight / scaleSize), Bitmap.Config.RGB_565);
		if(shutterActionFlag == 0 && browsingModeFlag) {
			matrix = new Matrix();
			// The back camera needs a 90 degree turn and the in-camera 270 degrees.
			if(incameraFlag == false) {
				matrix.postRotate(90);
			}else{
				matrix.postRotate(270);
			}
			matrix.postScale((float)0.5,(float)0.5);
			previewBmp = Bitmap.createBitmap(previewBmp,0,0,(int)(prewidth / scaleSize),
					(int)(preheight / scaleSize),
					matrix, true);
		}else if(! browsingModeFlag && incameraFlag && (fixedVerticalFlag || sensorFlag)){
			matrix = new Matrix();
			matrix.postRotate(180);
			matrix.postScale((float)0.5,(float)0.5);
			previewBmp = Bitmap.createBitmap(previewBmp,0,0,(int)(prewidth / scaleSize),
					(int)(preheight / scaleSize),
					matrix, true);
		}
	}
	
	public void setPreviewImage() {
		if(browsingModeFlag) {
			layoutParams = new FrameLayout.LayoutParams(fakeSizeWidth / 2,fakeSizeHeight / 2,Gravity.LEFT | Gravity.BOTTOM);
			layoutParams.setMargins(dp5,0,0,dp5);
			// The view is removed before addView because adding a child that already has a parent
			// throws IllegalStateException.
			parentLayout.removeView(previewImage);
			parentLayout.addView(previewImage,layoutParams);
		}else{
			layoutParams = new FrameLayout.LayoutParams(size.width / 2,size.height / 2,Gravity.LEFT | Gravity.CENTER_VERTICAL);
			layoutParams.setMargins(dp5,0,0,0);
			parentLayout.removeView(previewImage);
			parentLayout.addView(previewImage,layoutParams);
		}
		// The thumbnail is only positioned here and stays hidden until it is shown elsewhere.
		previewImage.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The old items are dropped first so that repeated panel preparation does not duplicate
		// the inflated menu.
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
		// images taken so far are still registered unless notGalleryFlag is set.
		onDeleteRunnable();
		if(isRapidShutter && ! notGalleryFlag) {
			BackgroundRegTask ait = new BackgroundRegTask();
			ait.execute();
		}
		isRapidShutter = false;
		return super.onPrepareOptionsMenu(menu);
	}
	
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
	 * Each launch falls through to the next candidate gallery on ActivityNotFoundException. If
	 * every attempt fails, only a stack trace is printed.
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
	
	public void onMenu2(){
		Intent intent = new Intent(this, TabConfig.class);
		String strParams = params.flatten();
		// Camera.getNumberOfCameras exists from API 9. The prefix marks devices with more than one
		// camera.
		if(osVersion >= 9 && Camera.getNumberOfCameras() > 1) {
			strParams = "INCAMERA_TRUE;" + strParams;
		}
		intent.putExtra("CAMERAPARAMS", strParams);
		startActivity(intent);
	}
}

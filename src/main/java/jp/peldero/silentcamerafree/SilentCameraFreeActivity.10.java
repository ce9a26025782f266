package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	private Context context;
	
	private int osVersion;

	private int dp30;
	private int dp15;
	private int dp5;

	//Preferences
	private boolean zoomHiddenFlag;
	private boolean browsingModeFlag;
	private boolean exposureFlag;
	private boolean bOpenButtonFlag;

	private Camera camera;
	private Camera.Size size;
	private List<Camera.Size> supportedSizes;

	private Camera.Parameters params;

	private int maxExposureValue;
	private int extentExposureValue;
	private int exposureValue;

	//layouts
	private FrameLayout parentLayout;

	//camera preview
	private SurfaceView cameraPreview;
	//Preview image position and size
	private FrameLayout.LayoutParams cameraPreviewParams;

	//Zoom button layout
	private LinearLayout vSeekBarParent;
	private LinearLayout.LayoutParams vSeekBarParams;
	private FrameLayout.LayoutParams vSeekBarParentParams;
	private VerticalSeekBar vSeekBar;

	//Exposure button layout
	private LinearLayout eSeekBarParent;
	private LinearLayout.LayoutParams eSeekBarParams;
	private FrameLayout.LayoutParams eSeekBarParentParams;
	private VerticalSeekBar eSeekBar;

	//Button layout
	private FrameLayout.LayoutParams buttonParentParams;


	//Zoom
	private List<Integer> zoomRatios;

	/**
	 * Runs the preview setup in onPostExecute on the UI thread.
	 */
	private class SurfaceHolderTask extends
			AsyncTask<SurfaceHolder, Void, SurfaceHolder> {
		@Override
		protected void onPostExecute(SurfaceHolder holder) {
			// Null supportedSizes means no usable preview, and the dialog below closes the
			// activity.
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

				if(browsingModeFlag == false){
					//Camera Mode
					if (osVersion > 7) {
						// Both bars are detached before they are added again, because addView
						// throws on a view that already has a parent.
						vSeekBarParent.removeView(vSeekBar);
						parentLayout.removeView(vSeekBarParent);

						eSeekBarParent.removeView(eSeekBar);
						parentLayout.removeView(eSeekBarParent);

						if(zoomHiddenFlag == false){
							//Zoom button

							try {
								// If zoomRatios is null, the previous max stays.
								vSeekBar.setMax(zoomRatios.size());
							} catch (NullPointerException e){
								e.printStackTrace();
							}
							vSeekBar.setProgress(0);

							vSeekBarParent.addView(vSeekBar, vSeekBarParams);
							// The right margin leaves room for the zoom bar when it is shown.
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
												// The bar runs from 0 to extentExposureValue and is
												// shifted down by maxExposureValue, so with
												// maxExposureValue 2 and extentExposureValue 4,
												// progress 0 gives -2 and progress 2 gives 0.
												params.setExposureCompensation(progress-maxExposureValue);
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
									}
									
							);

							eSeekBar.setPadding(dp15, 0, dp15, 0);
							eSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eprogressbase));
							eSeekBar.setThumb(getResources().getDrawable(R.drawable.ethumb));
							eSeekBar.setMax(extentExposureValue);
							// Starts at the midpoint, e.g. 2 for an extent of 4.
							eSeekBar.setProgress(extentExposureValue/2);

							eSeekBarParent.addView(eSeekBar, eSeekBarParams);
							parentLayout.addView(eSeekBarParent, eSeekBarParentParams);

						}
					}
				} else if(browsingModeFlag == true) {
					//Browsing Mode
					if(exposureFlag){
						exposureValue = 0;
						params.setExposureCompensation(exposureValue);
					}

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
				// Showing fails if the activity window is already gone.
				try {
					previewAlert.show();
				} catch(WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
		}

	}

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
		ECOMMERCE_TRACKER,
	}

	/**
	 * SeekBar drawn and touched vertically.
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

	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        // Width and height are swapped so the bar is laid out along the view's vertical side.
	        super.onSizeChanged(h, w, oldh, oldw);
	    }

	    @Override
	    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Measures with swapped specs, then swaps the result back.
	        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	    }

	    @Override
	    protected void onDraw(Canvas c) {
	        // Rotating and shifting by the height puts the horizontal drawing inside the view,
	        // with the minimum at the bottom.
	        c.rotate(-90);
	        c.translate(-getHeight(), 0);

	        super.onDraw(c);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Disabled bars let the event pass on; enabled ones always consume it.
	        if (!isEnabled()) {
	            return false;
	        }

	        switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Y is inverted so the top gives max and the bottom gives 0; with max 10 and
                    // height 200, y 50 gives 10 - 2 = 8, and SeekBar clamps values outside the
                    // range.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // Re-runs the swapped size pass so the drawn bar follows the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
	        }

	        return true;
	    }
	}

}

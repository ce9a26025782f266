package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener {

	private ArrayList<Date> 		todayList;
	private ArrayList<Boolean> 		sensorFlagList;
	private ArrayList<Long> 		dateList;

	private FrameLayout parentLayout;
	private Bitmap bmp;
	private Bitmap previewBmp;
	private boolean sensorFlag;
	private View movieView;
	private LinearLayout adLayout;
	private AdView adView;

	private Camera.Size size;

	private SimpleDateFormat dateFormat;
	private String saveFolderPath;
	private String filePath;

	private ContentValues contentValues;
	private ContentResolver contentResolver;

	private ProgressDialog progressDialog;

	private Handler handler;
	private Runnable previewWaitRunnable;

    private ImageView previewImage;

	private boolean isShutter;
	private boolean isRapidShutter;
	private boolean movieViewFlag;

	private WebChromeClient.CustomViewCallback customViewCallback;
	private ValueCallback<Uri> mUploadMessage;

    private boolean notGalleryFlag;

	private int prewidth;
	private int preheight;
	private int osVersion;

	private boolean incameraFlag;

	private boolean browsingModeFlag;
	private boolean browsingVerticalFlag;
	private boolean fixedVerticalFlag;
	private boolean nagaraRapidModeFlag;
	private boolean rapidModeFlag;
	private int shutterActionFlag;

	/**
	 * Pairs a bitmap with its capture time, which becomes the file name.
	 */
	private class TodayBmp {
		private Date today;
		private Bitmap bitmap;

		public TodayBmp(Bitmap bmp, Date date) {
			bitmap = bmp;
			today = date;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public Date getDate() {
			return today;
		}
	}


	private class BackgroundRegTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			try {
				// A null bitmap throws here and is caught. Any later lines in this block are then
				// skipped.
				previewBmp.recycle();
				previewBmp = null;

				bmp.recycle();
				bmp = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

            // The dialog appears only when more than one image is queued.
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
			// One ContentValues object is reused for every entry. Each put overwrites the previous
			// entry's values.
			for (int i = 0; i < todayList.size(); i++) {
				try {
					contentValues.put("mime_type", "image/jpeg");
					contentValues.put("_display_name", dateFormat.format(todayList.get(i)) + ".jpg");
					contentValues.put("title", dateFormat.format(todayList.get(i)) + ".jpg");
					contentValues.put("_data", filePath + dateFormat.format(todayList.get(i)) + ".jpg");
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
					ExifInterface ei = new ExifInterface(filePath + dateFormat.format(dateList.get(i)) + ".jpg");
					ei.saveAttributes();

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

			filePath = saveFolderPath;

            // This clears the preview and cancels any pending previewWaitRunnable, so it cannot
            // run after the image is gone.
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
     * Writes one preview frame as a JPEG and records its timestamp and sensorFlag.
     */
    private class BackgroundSaveNDK extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... todayYuv) {

            // Both lists are appended together, so index i in each refers to the same frame.
            // BackgroundSavetoReg reads sensorFlagList.get(i) on that basis.
            dateList.add(System.currentTimeMillis());
            sensorFlagList.add(sensorFlag);

            try {
                FileOutputStream fos;

                // YuvImage exists only from API level 8. Older versions convert to ARGB with
                // yuvtoRGB first.
                if (osVersion > 7) {
                    YuvImage yuvImage = new YuvImage(todayYuv[0], ImageFormat.NV21, prewidth, preheight, null);
                    // The file name comes from the timestamp just added. Registration rebuilds the
                    // same path from dateList, so filePath and dateFormat must stay unchanged
                    // until registration ends.
                    fos = new FileOutputStream(filePath + dateFormat.format(dateList.get(dateList.size() - 1)) + ".jpg");

                    // prewidth and preheight must match the NV21 buffer. For example, 640x480
                    // needs 640*480*3/2 = 460800 bytes.
                    yuvImage.compressToJpeg(new Rect(0, 0, prewidth, preheight), 100, fos);
                    fos.close();
                    
                } else {
                    fos = new FileOutputStream(filePath + dateFormat.format(dateList.get(dateList.size() - 1)) + ".jpg");
                    bmp = Bitmap.createBitmap(yuvtoRGB(todayYuv[0], prewidth, preheight), prewidth, preheight, Bitmap.Config.ARGB_8888);
                    
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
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

            // Only single-shot saves start registration here. In rapid modes dateList and
            // sensorFlagList keep growing frame by frame until a BackgroundSavetoReg runs and
            // clears them.
            if ((browsingModeFlag && !nagaraRapidModeFlag) || (!browsingModeFlag && !rapidModeFlag)) {
                BackgroundSavetoReg savetoReg = new BackgroundSavetoReg();
                savetoReg.execute();

            }
        }
    }


	/**
	 * Writes one TodayBmp as a JPEG at quality 100, named by its date.
	 */
	private class BackgroundSaveTask extends AsyncTask<TodayBmp, Bitmap, Void> {

		@Override
		protected Void doInBackground(TodayBmp... todayBmp) {

			try {
				FileOutputStream fos = new FileOutputStream(filePath + dateFormat.format(todayBmp[0].getDate()) + ".jpg");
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
			// This is the same single-shot test as in BackgroundSaveNDK. Shutter flags are reset
			// only on this path.
			if ((browsingModeFlag && !nagaraRapidModeFlag) || (!browsingModeFlag && !rapidModeFlag)) {

				if (!notGalleryFlag) {
					BackgroundRegTask regTask = new BackgroundRegTask();
					regTask.execute();

				}

				isShutter = false;
				isRapidShutter = false;
			}
		}
	}


	private class BackgroundSavetoReg extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

            if ((browsingModeFlag && nagaraRapidModeFlag) || (!browsingModeFlag && rapidModeFlag)) {
                previewImage.setImageBitmap(null);
                previewImage.setVisibility(View.GONE);

            }

            // The dialog is shown only for more than one image. A single shot registers without
            // it.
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

			// Every queued frame is registered in one pass. A rapid burst of N frames gives N
			// inserts.
			for (int i = 0; i < dateList.size(); i++) {

				try {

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
						// incameraFlag is set, 270 is used instead of 90.
						if ((browsingModeFlag && browsingVerticalFlag) || (!browsingModeFlag && sensorFlagList.get(i)) || (!browsingModeFlag && fixedVerticalFlag)) {

							if (!incameraFlag) {
								contentValues.put("orientation", 90);

							} else {
								contentValues.put("orientation", 270);
							}
						}

						contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

					}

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
							ExifInterface ei = new ExifInterface(filePath + dateFormat.format(dateList.get(i)) + ".jpg");
							ei.saveAttributes();

						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();

                }

				// The progress is i + 1, so the bar reaches the max of dateList.size() on the last
				// frame.
				progressDialog.setProgress(i + 1);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void params) {

			// Both lists are cleared together to keep their indexes aligned for the next capture.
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

			// filePath is restored to saveFolderPath once every queued file has been registered.
			filePath = saveFolderPath;

			// The ad view is detached from the layout before being added again, because addView
			// refuses a child that already has a parent. On failure the layout is left empty.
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


	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			movieView = view;
			customViewCallback = callback;

			// movieViewFlag records that movieView is now attached to parentLayout.
			parentLayout.addView(movieView);
			movieViewFlag = true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// The callback is kept so the chosen file can be delivered when the chooser returns
			// with request code 1.
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");

			startActivityForResult(Intent.createChooser(i, getString(R.string.filechooser)), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}
	}
}

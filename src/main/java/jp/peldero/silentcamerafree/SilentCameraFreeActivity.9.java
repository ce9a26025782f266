package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SilentCameraFreeActivity extends Activity implements
		SensorEventListener {

	private static SharedPreferences sp;

	private int osVersion;
	private Camera camera;
	private Camera.Parameters params;
	private Camera.Size size;
	private Camera.Size size2;

	private List<Camera.Size> supportedSizes;

	private int[] supportSizeWidth;
	private int[] supportSizeHeight;

	private List<Integer> zoomRatios;
	private int maxExposureValue;
	private int minExposureValue;
	private int extentExposureValue;
	private boolean exposureFlag;

	private Display display;

	private FrameLayout.LayoutParams cameraPreviewParams;
	private int dp5;
	private int dp55;
	private int scaleSize;
	private Method method;
	private boolean browsingModeFlag;
	private int fakeSize, fakeSizeWidth, fakeSizeHeight;

	private SurfaceView cameraPreview;
	private int prewidth, preheight;

	// Reads the camera's supported sizes and settings, applies the saved
	// preferences to the camera parameters and sizes the preview.
	private class SurfaceHolderTask extends
			AsyncTask<SurfaceHolder, Void, SurfaceHolder> {

		@Override
		protected SurfaceHolder doInBackground(SurfaceHolder... holder) {

			try {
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

			// With no supported sizes, nothing is configured and the holder is returned as is.
			if (supportedSizes != null && supportedSizes.size() > 0) {
				size = supportedSizes.get(0);
				size2 = supportedSizes.get(supportedSizes.size() - 1);
				// This keeps the wider of the first and last entries. The size refers to the list
				// element itself, so the writes below change that entry.
				if (size.width < size2.width)
					size = size2;

				String sizeList = sp.getString("save_size", "null");

				try {
					// The string "null" marks that no size is saved. A saved index outside the
					// supported range shows a toast and keeps the size chosen above.
					if (!sizeList.equals("null")) {
						size.width = supportSizeWidth[Integer.parseInt(sizeList)];
						size.height = supportSizeHeight[Integer
								.parseInt(sizeList)];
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

						// If no ";" follows the key, lastIndex is -1 and substring throws, so the
						// value runs to the end of the string.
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

				// Zoom ratios are read only above version 7, from the comma-separated
				// "zoom-ratios=" entry when present.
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

						if (exposureFlag) {
							maxExposureValue = params
									.getMaxExposureCompensation();
							minExposureValue = params
									.getMinExposureCompensation();
							// This gives the full range of steps; for example, max 2 and min -2
							// give 4.
							extentExposureValue = maxExposureValue
									+ minExposureValue * -1;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				// Each setting is applied on its own. A missing preference, an index outside the
				// list, or a null list leaves that setting unchanged.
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
					// The camera rejects an invalid combination with a RuntimeException. It is
					// caught so the sizing below still runs.
					camera.setParameters(params);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				// This keeps the camera size from before the display scaling below.
				prewidth = size.width;
				preheight = size.height;

				// The scale is 4 when the width is at least the display width, 2 when it is at
				// least half, and 1 otherwise, but only when both dimensions end in 0; any other
				// size gets 2.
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
					// Outside browsing mode the preview is first scaled so its height equals the
					// display height, then shrunk to fit the width if it is still too large; for
					// example, 640x480 on a 1280x720 display uses ratio 1.5 and becomes 960x720.
					if (display.getHeight() != size.height) {
						try {
							Double ratio = (double) display.getHeight()
									/ (double) size.height;
							size.height = (int) ((double) size.height * ratio);
							size.width = (int) ((double) size.width * ratio);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}

					if (display.getHeight() < size.height
							|| display.getWidth() < size.width) {
						if (display.getWidth() < size.width) {
							try {
								Double ratio = (double) display.getWidth()
										/ (double) size.width;
								size.height = (int) ((double) size.height * ratio);
								size.width = (int) ((double) size.width * ratio);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						} else if (display.getHeight() < size.height) {
							try {
								Double ratio = (double) display.getHeight()
										/ (double) size.height;
								size.height = (int) ((double) size.height * ratio);
								size.width = (int) ((double) size.width * ratio);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (!browsingModeFlag) {
					cameraPreview.getLayoutParams().width = size.width;
					cameraPreview.getLayoutParams().height = size.height;
				} else {
					fakeSize = Integer.parseInt(sp.getString("fake_size", "4"));

					// A saved fake size of 0 is replaced with 4, so the divisions below never
					// divide by zero.
					if (fakeSize == 0)
						fakeSize = 4;

					// Above version 7 the width and height are swapped because the preview is
					// turned 90 degrees below; for example, 960x720 with fakeSize 4 gives a 180
					// wide, 240 high box.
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

					// The direct call is tried first, with reflection as the fallback. If the
					// lookup fails and method is still null, invoke throws a NullPointerException,
					// which is caught.
					if (osVersion > 7) {
						try {
							camera.setDisplayOrientation(90);
						} catch (RuntimeException e) {
							try {
								method = camera.getClass().getMethod(
										"setDisplayOrientation",
										new Class[] { int.class });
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
									new Class[] { int.class });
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

			// This returns the first holder passed in, unchanged.
			return holder[0];

		} // end of doInBackground

	}
}

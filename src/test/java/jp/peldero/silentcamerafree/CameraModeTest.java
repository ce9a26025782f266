/*
 * Tests camera mode through the host side that AppTestBase sets up. createSurface opens the
 * camera; each shot is then driven by hand by delivering focus callbacks and preview frames and
 * letting main-looper time pass. Results are checked as JPEGs in the save folder, rows in the
 * media provider, the text and visibility of private views, and the parameter string the test
 * camera last applied. Preferences are written before launch, or followed by pause and resume, so
 * the activity reads them again.
 */
package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Camera mode: shots, rapid mode, shortcuts, focus and flash, zoom and exposure, orientation. */
@RunWith(RobolectricTestRunner.class)
public class CameraModeTest extends AppTestBase {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Lets ms of time pass in steps of 100 ms, so the app's chained timer posts each run on time. */
	static void idleFor(long ms) {
		// Time rounds up to whole steps: 1500 runs 15 steps, while 250 runs 3 steps and so covers
		// 300 ms.
		for (long step = 0; step < ms; step += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	void shoot(Camera camera) {
		// The frame goes to the preview callback, and settle waits for the save task it starts, so
		// the file exists once this returns.
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		settle();
	}

	List<ContentValues> rows() {
		return media.rows;
	}

	static String applied(Camera camera) {
		// The parameter string TestCamera recorded at the last set, checked here by substring.
		return ((TestCamera) Shadow.extract(camera)).applied;
	}

	ImageView button(String name) {
		return field(name);
	}

	/** A long press as the host gives it: the long click, then the click on release. */
	static void longPress(View view) {
		view.performLongClick();
		view.performClick();
	}

	static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// The instanceof test sits in the loop condition, so a plain view ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/**
	 * A saved frame: landscape at the preview size with the frame's dark left and bright right half,
	 * or turned vertical (the host's default graphics carry no pixels through a rotation: size only).
	 */
	static void assertPicture(File file, boolean vertical) {
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		// Both sizes come from the 640x480 frame; a vertical picture swaps them.
		assertEquals(vertical ? 480 : 640, picture.getWidth());
		assertEquals(vertical ? 640 : 480, picture.getHeight());
		if (!vertical) {
			// The low byte of a pixel is its blue channel. x 100 lies in the dark left half and x
			// 540 in the bright right half, both on the middle row 240. The loose bounds of 40 and
			// 200 leave room for JPEG loss around the frame's 16 and 235.
			assertTrue((picture.getPixel(100, 240) & 0xff) < 40);
			assertTrue((picture.getPixel(540, 240) & 0xff) > 200);
		}
	}

	@Test
	public void shutterFocusesThenSavesTheFrameAsAJpegAndRegistersIt() {
		launch();
		Camera camera = createSurface();
		button("shutterbutton").performClick();
		// The click only asks for focus; a frame delivered before the focus callback saves
		// nothing.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shoot(camera);
		assertEquals(0, pictures(SAVE_FOLDER).size());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		ImageView thumbnail = field("previewImage");
		// The thumbnail shows while the save task runs and is hidden once the picture is saved and
		// registered.
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		settle();
		assertEquals(View.GONE, thumbnail.getVisibility());
		List<File> saved = pictures(SAVE_FOLDER);
		assertEquals(1, saved.size());
		// The name is digit groups joined by underscores, ending in three digits before .jpg.
		assertTrue(saved.get(0).getName().matches("\\d{4}_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.jpg"));
		assertPicture(saved.get(0), false);
		assertEquals(1, rows().size());
		// The media row's _data column holds the saved file's path.
		assertEquals(saved.get(0).getPath(), new File(rows().get(0).getAsString("_data")).getPath());

		prefs().edit().putBoolean("gallery_check", true).commit(); // no registration to hide it: shown 1.5 s
		controller.pause().resume();
		button("shutterbutton").performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shoot(camera);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		// With nothing registered, the thumbnail goes away only after 1.5 s.
		idleFor(1500);
		assertEquals(View.GONE, thumbnail.getVisibility());
	}

	/** A camera that cannot focus now: the single shot and the burst after the timer go on without focus. */
	@Test
	public void shutterShootsWithoutFocusWhenFocusFails() {
		// Timer 0 and a burst of 2 shots, 500 ms apart.
		prefs().edit().putString("timer_set", "0").putString("conti_set", "2").putString("contiwait_set", "500").commit();
		launch();
		Camera camera = createSurface();
		// Set after createSurface, so the camera opened normally; from here on, focus requests
		// fail.
		TestCamera.focusFails = true;
		ImageView shutter = button("shutterbutton");
		shutter.performClick();
		shoot(camera);
		// The single shot is saved even though focus failed.
		assertEquals(1, pictures(SAVE_FOLDER).size());
		// The long press turns on rapid mode, and the next click starts the burst.
		longPress(shutter);
		shutter.performClick();
		idleFor(200);
		shoot(camera);
		idleFor(500);
		shoot(camera);
		idleFor(500);
		settle();
		// One single shot plus the burst of two makes 3, and isShutter is false again once the
		// burst is over.
		assertEquals(3, pictures(SAVE_FOLDER).size());
		assertFalse((Boolean) field("isShutter"));
	}

	@Test
	public void shutterActionsGalleryCheckAndTheVolumeKey() {
		// Focus is off here, so a frame after a press is saved at once.
		prefs().edit().putString("shutter_action", "2").putBoolean("autofocus_check", false).commit();
		launch();
		Camera camera = createSurface();
		// Without volumebutton_check, Volume Up takes no picture.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		shoot(camera);
		assertEquals(0, pictures(SAVE_FOLDER).size());
		button("shutterbutton").performClick();
		shoot(camera);
		// Under shutter_action "2" the shutter press vibrated for 50 ms.
		assertEquals(50, shadowOf((Vibrator) field("vib")).getMilliseconds());
		assertEquals(1, pictures(SAVE_FOLDER).size());
		assertEquals(1, rows().size());

		prefs().edit().putString("shutter_action", "1").putBoolean("volumebutton_check", true)
				.putBoolean("gallery_check", true).commit();
		controller.pause().resume();
		// With volumebutton_check, Volume Up is consumed and takes a picture.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		ImageView thumbnail = field("previewImage");
		// gallery_check hides the thumbnail and leaves the shot unregistered: 2 files but still 1
		// row.
		assertEquals(View.GONE, thumbnail.getVisibility());
		settle();
		assertEquals(2, pictures(SAVE_FOLDER).size());
		assertEquals(1, rows().size());
	}

	@Test
	public void longPressTogglesRapidModeAndABurstSavesAndRegistersEveryShot() throws Exception {
		// A 1 s timer, then 3 shots 500 ms apart.
		prefs().edit().putString("timer_set", "1").putString("conti_set", "3").putString("contiwait_set", "500")
				.putBoolean("autofocus_check", false).commit();
		launch();
		Camera camera = createSurface();
		ImageView shutter = button("shutterbutton");
		longPress(shutter);
		// The mode is stored as the first line of this file.
		assertEquals("RAPID", new BufferedReader(new InputStreamReader(activity.openFileInput("RAPIDMODESETTINGS.txt"))).readLine());
		View timerPanel = field("timerTextParent");
		assertEquals(View.VISIBLE, timerPanel.getVisibility());

		shutter.performClick();
		idleFor(100);
		TextView timerText = field("timerText");
		assertTrue(timerText.getText().toString().endsWith("0"));
		// This frame arrives while the timer is still counting, so it saves nothing; the three
		// frames after the 1100 ms wait each save one picture.
		shoot(camera);
		idleFor(1100);
		for (int shot = 0; shot < 3; shot++) {
			shoot(camera);
			idleFor(500);
		}
		settle();
		assertEquals(3, pictures(SAVE_FOLDER).size());
		assertEquals(3, rows().size());

		// A second burst: after the timer, one frame saves a fourth picture, and the remaining
		// 1500 ms let the burst end before rapid mode is turned off.
		shutter.performClick();
		idleFor(1200);
		shoot(camera);
		assertEquals(4, pictures(SAVE_FOLDER).size());
		idleFor(1500);
		settle();
		longPress(shutter);
		assertEquals(View.GONE, timerPanel.getVisibility());
		// The long press returns to single shots, stored as NORMAL, and hides the timer panel.
		assertEquals("NORMAL", new BufferedReader(new InputStreamReader(activity.openFileInput("RAPIDMODESETTINGS.txt"))).readLine());
	}

	@Test
	public void stopAndResetCancelTheBurstRegisterWhatWasSavedAndFreeTheShutter() {
		launch();
		Camera camera = createSurface();
		// Reset before any count is stored sets conti to 1.
		button("resetbutton").performClick(); // no stored shot count: the default of 1
		assertEquals(1, (int) (Integer) field("conti"));
		prefs().edit().putString("timer_set", "0").putString("conti_set", "3").putString("contiwait_set", "500")
				.putBoolean("autofocus_check", false).commit();
		controller.pause().resume();
		ImageView shutter = button("shutterbutton");
		longPress(shutter);
		shutter.performClick();
		idleFor(200);
		shoot(camera);
		idleFor(500);
		shoot(camera);
		// Stop ends the burst after two shots: a frame 2000 ms later saves nothing, and both saved
		// shots are registered.
		button("stopbutton").performClick();
		settle();
		idleFor(2000);
		shoot(camera);
		assertEquals(2, pictures(SAVE_FOLDER).size());
		assertEquals(2, rows().size());

		shutter.performClick();
		idleFor(200);
		shoot(camera);
		// Reset during a burst also ends it and registers its shot, then shows the stored count of
		// 3 again; the next press saves a fourth picture.
		button("resetbutton").performClick();
		settle();
		TextView contiText = field("contiText");
		assertTrue(contiText.getText().toString().endsWith("3"));
		assertEquals(3, rows().size());
		shutter.performClick();
		idleFor(200);
		shoot(camera);
		assertEquals(4, pictures(SAVE_FOLDER).size());
	}

	@Test
	public void volumeDownStartsABurstThatFocusesFirstAndOtherFolderPutsItInItsOwnFolder() {
		// contifocus_check makes the burst wait for focus even with autofocus_check off;
		// otherfolder_check puts each burst in its own subfolder.
		prefs().edit().putString("timer_set", "0").putString("conti_set", "1").putBoolean("autofocus_check", false)
				.putBoolean("volumebutton_check", true).putBoolean("otherfolder_check", true)
				.putBoolean("contifocus_check", true).commit();
		launch();
		Camera camera = createSurface();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idleFor(200);
		shoot(camera);
		// The frame before the focus callback saves nothing.
		assertEquals(0, pictures(SAVE_FOLDER).size());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shoot(camera);
		idleFor(1000);
		settle();
		List<File> saved = pictures(SAVE_FOLDER);
		assertEquals(1, saved.size());
		// The burst's folder name starts with SC and digit groups.
		assertTrue(saved.get(0).getParentFile().getName().matches("SC\\d{4}_\\d{4}_.*"));
		assertEquals(saved.get(0).getPath(), new File(rows().get(0).getAsString("_data")).getPath());

		// With gallery_check (nothing registered), two bursts of 2 and then a single shot.
		prefs().edit().putString("conti_set", "2").putString("contiwait_set", "500").putBoolean("contifocus_check", false)
				.putBoolean("gallery_check", true).commit();
		controller.pause().resume();
		ImageView shutter = button("shutterbutton");
		for (int burst = 0; burst < 2; burst++) {
			shutter.performClick();
			idleFor(200);
			shoot(camera);
			idleFor(500);
			// This task blocks the serial executor, so the save of the burst's second frame waits
			// behind it until the burst has ended; the checks below show that this shot still
			// lands in its burst's folder.
			final CountDownLatch saving = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					try {
						saving.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			});
			shadowOf(camera).invokePreviewCallback(frame(640, 480)); // still being saved as the burst ends
			idleFor(500);
			saving.countDown();
			settle();
		}
		shutter.performClick(); // a burst stopped after its first shot; the next press takes its last shot
		idleFor(200);
		shoot(camera);
		button("stopbutton").performClick();
		settle();
		shutter.performClick();
		idleFor(200);
		shoot(camera);
		idleFor(500);
		settle();
		longPress(shutter); // back to single shots
		shutter.performClick();
		idleFor(200);
		shoot(camera);
		saved = pictures(SAVE_FOLDER); // by path: the single shot, then the folders of the five bursts
		assertEquals(8, saved.size());
		// Sorted by path, the single shot in the save folder comes first and the burst folders
		// follow.
		assertEquals(SAVE_FOLDER, saved.get(0).getParentFile());
		for (File picture : saved.subList(1, 8)) {
			assertEquals(SAVE_FOLDER, picture.getParentFile().getParentFile());
		}
		// Each full burst keeps its two shots in one folder, and the folders differ between
		// bursts.
		assertEquals(saved.get(2).getParentFile(), saved.get(3).getParentFile());
		assertEquals(saved.get(4).getParentFile(), saved.get(5).getParentFile());
		assertFalse(saved.get(3).getParentFile().equals(saved.get(4).getParentFile()));
		// The stopped burst's first shot and the shot taken on the next press are in different
		// folders.
		assertFalse(saved.get(6).getParentFile().equals(saved.get(7).getParentFile()));
		// Only the first burst, taken before gallery_check was set, was registered.
		assertEquals(1, rows().size());
	}

	@Test
	public void timerShortcutTakesValidValuesAndLeavesAnEmptyOneUnsaved() {
		prefs().edit().putString("conti_set", "3").commit();
		launch();
		createSurface();
		View timerPanel = field("timerTextParent");
		timerPanel.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		// The fields in order: timer, shot count, interval.
		fields.get(0).setText("5");
		fields.get(1).setText("");
		fields.get(2).setText("250");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, (int) (Integer) field("second"));
		// The empty count field sets conti to 0 in memory but leaves conti_set at its stored 3;
		// the other two values are both applied and saved.
		assertEquals(0, (int) (Integer) field("conti"));
		assertEquals(250, (int) (Integer) field("repeatIntervalConti"));
		assertEquals("5", prefs().getString("timer_set", null));
		assertEquals("3", prefs().getString("conti_set", null));
		assertEquals("250", prefs().getString("contiwait_set", null));
		TextView timerText = field("timerText");
		assertTrue(timerText.getText().toString().endsWith("5"));
	}

	@Test
	public void cameraShortcutOffersEachListAndItsChoiceReachesTheCameraAndTheNextStart() {
		// Adds four lists to the test camera's parameters before the camera is opened.
		TestCamera.values += ";whitebalance-values=auto,daylight,fluorescent;whitebalance=auto;effect-values=none;effect=none"
				+ ";scene-mode-values=auto,night;scene-mode=auto;antibanding-values=auto,50hz;antibanding=auto";
		launch();
		Camera camera = createSurface();
		SurfaceView preview = field("cameraPreview");
		preview.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		List<Spinner> spinners = views(dialog.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>());
		// Only three of those lists get a spinner, and the first spinner is white balance.
		assertEquals(3, spinners.size());
		// Selecting index 1 applies daylight at once and stores the index as "1" in
		// whitebalance_list.
		spinners.get(0).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(applied(camera).contains(";whitebalance=daylight;"));
		assertEquals("1", prefs().getString("whitebalance_list", null));

		launch();
		// A new launch applies the stored choice to the newly opened camera.
		assertTrue(applied(createSurface()).contains(";whitebalance=daylight;"));
	}

	@Test
	public void focusButtonFocusesAndItsLongPressTogglesTheFlash() {
		launch();
		Camera camera = createSurface();
		ImageView focus = button("focusbutton");
		focus.performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// Each long press toggles the flash between on and off.
		longPress(focus);
		assertTrue(applied(camera).contains(";flash-mode=on;"));
		longPress(focus);
		assertTrue(applied(camera).contains(";flash-mode=off;"));

		// With flashmode_list "0", the long press sets auto and shows a dialog; the next one sets
		// off and shows a toast.
		prefs().edit().putString("flashmode_list", "0").commit();
		longPress(focus);
		assertTrue(applied(camera).contains(";flash-mode=auto;"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		longPress(focus);
		assertTrue(applied(camera).contains(";flash-mode=off;"));
		assertEquals(activity.getString(R.string.flashmode_notify_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomBarAndExposureBarMoveTheCamera() {
		prefs().edit().putBoolean("exposure_check", true).commit();
		launch();
		Camera camera = createSurface();
		SeekBar zoom = field("vSeekBar");
		// The zoom bar maps progress straight to zoom, and its maximum gives 3.
		zoom.setProgress(2);
		assertTrue(applied(camera).contains(";zoom=2;"));
		zoom.setProgress(zoom.getMax());
		assertTrue(applied(camera).contains(";zoom=3;"));
		SeekBar exposure = field("eSeekBar");
		// The exposure bar runs from 0 to 12, with compensation equal to progress minus 6: 9 gives
		// 3 and 0 gives -6.
		assertEquals(12, exposure.getMax());
		exposure.setProgress(9);
		assertTrue(applied(camera).contains(";exposure-compensation=3;"));
		exposure.setProgress(0);
		assertTrue(applied(camera).contains(";exposure-compensation=-6;"));
	}

	@Test
	public void aspectCheckWithAVerticalReadingAndLongCheckSaveVerticalPictures() {
		prefs().edit().putBoolean("aspect_check", true).putBoolean("autofocus_check", false).commit();
		launch();
		Camera camera = createSurface();
		SensorManager sensors = field("sensorManager");
		// The sensor is added after launch, so pause and resume make the activity register its
		// listener.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		controller.pause().resume();
		TextView aspectText = field("aspectText");
		TextView longText = field("longText");
		// aspect_check shows aspectText and long_check shows longText, one at a time.
		assertEquals(View.VISIBLE, aspectText.getVisibility());
		assertEquals(View.GONE, longText.getVisibility());
		// With a reading of 10 the shot is saved vertical; the reading of 90 below gives a
		// landscape one.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] {10f, 0f, 0f}).build());
		button("shutterbutton").performClick();
		shoot(camera);
		assertPicture(pictures(SAVE_FOLDER).get(0), true);

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).build());
		button("shutterbutton").performClick();
		shoot(camera);
		assertPicture(pictures(SAVE_FOLDER).get(1), false);

		prefs().edit().putBoolean("aspect_check", false).putBoolean("long_check", true).commit();
		controller.pause().resume();
		assertEquals(View.GONE, aspectText.getVisibility());
		assertEquals(View.VISIBLE, longText.getVisibility());
		button("shutterbutton").performClick();
		shoot(camera);
		// long_check saves a vertical picture even after the reading of 90 that gave a landscape
		// one under aspect_check.
		assertPicture(pictures(SAVE_FOLDER).get(2), true);
	}
}

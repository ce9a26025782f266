/*
 * Runs the camera activity with os.arch set to arm and checks what a shot produces: the saved JPEG
 * against yuvtoRGB of the same frame, the thumbnail, the media rows and the EXIF orientation. It
 * also covers bursts with the orientation sensor and the folders that bursts create. os.arch is
 * set before each test and restored after it, so the property does not leak into other tests in
 * the same JVM. start() writes preferences, launches the activity and records the preview size
 * that colours() and frame() build frames for.
 */
package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;
import jp.peldero.silentcamerafree.shadows.ShadowYuvImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The native save path: os.arch naming arm sets nativeSaveFlag as the activity starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class NativeSaveTest extends AppTestBase {
	/**
	 * Read while the instance is constructed, before arm() changes the property, so restoreArch()
	 * can put back the runner's value.
	 */
	private final String arch = System.getProperty("os.arch");
	private Camera camera;
	private int w, h;

	@Before
	public void arm() {
		System.setProperty("os.arch", "arm");
	}

	@After
	public void restoreArch() {
		System.setProperty("os.arch", arch);
	}

	/** Starts the app with these preferences (key, value pairs) and opens its camera. */
	private void start(Object... prefs) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autofocus_check", false);
		// Pairs are read two at a time, so an odd count fails with an index error on the missing
		// value.
		for (int i = 0; i < prefs.length; i += 2) {
			// Any value that is not a Boolean is cast to String, so an Integer here would fail
			// with a ClassCastException.
			if (prefs[i + 1] instanceof Boolean) {
				editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			} else {
				editor.putString((String) prefs[i], (String) prefs[i + 1]);
			}
		}
		editor.commit();
		launch();
		camera = createSurface();
		// Taken from the camera after the surface exists, so frames match the preview size the app
		// chose.
		w = camera.getParameters().getPreviewSize().width;
		h = camera.getParameters().getPreviewSize().height;
	}

	/** An NV21 frame of smooth colours: Y grows to the right, V downwards and U to the right. */
	private byte[] colours() {
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 640x480 that
		// is 307200 + 153600 = 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			// Luma runs from 16 at x=0 to 16+219*639/640 = 234 at the last column of a 640-wide
			// row.
			nv21[i] = (byte) (16 + 219 * (i % w) / w);
		}
		for (int i = w * h; i < nv21.length; i += 2) {
			// NV21 stores V before U in each pair; V grows with the chroma row (0 to h/2-1) and U
			// with the even column, both starting at 40.
			nv21[i] = (byte) (40 + 180 * ((i - w * h) / w) / (h / 2));
			nv21[i + 1] = (byte) (40 + 180 * ((i - w * h) % w) / w);
		}
		return nv21;
	}

	private static int exif(File picture) throws Exception {
		// Gives 0 when the file has no orientation tag.
		return new ExifInterface(picture.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	}

	@Test
	public void shotSavesJpegOfFrameWithNativeThumbnailAndRegistersItVertical() throws Exception {
		start("long_check", true);
		((ImageView) field("shutterbutton")).performClick();
		byte[] frame = colours();
		shadowOf(camera).invokePreviewCallback(frame);
		int[] rgb = activity.yuvtoRGB(frame, w, h);
		Bitmap thumb = field("previewBmp");
		int scale = field("scaleSize");
		// The thumbnail is the frame reduced by the integer scaleSize, and each of its pixels must
		// equal the frame pixel at x*scale, y*scale.
		assertEquals(w / scale, thumb.getWidth());
		assertEquals(h / scale, thumb.getHeight());
		for (int y = 0; y < h / scale; y++) {
			for (int x = 0; x < w / scale; x++) {
				assertEquals(rgb[y * scale * w + x * scale], thumb.getPixel(x, y));
			}
		}
		settle();

		List<File> saved = pictures(SAVE_FOLDER);
		assertEquals(1, saved.size());
		BufferedImage jpeg = ImageIO.read(saved.get(0));
		assertEquals(w, jpeg.getWidth());
		assertEquals(h, jpeg.getHeight());
		// Samples a 40-pixel grid from (5,5) and checks the blue, green and red bytes (shifts 0,
		// 8, 16), allowing 12 levels for JPEG loss.
		for (int y = 5; y < h; y += 40) {
			for (int x = 5; x < w; x += 40) {
				for (int shift = 0; shift < 24; shift += 8) {
					int want = rgb[y * w + x] >> shift & 0xff, got = jpeg.getRGB(x, y) >> shift & 0xff;
					assertTrue(x + "," + y + ": " + want + " vs " + got, Math.abs(want - got) <= 12);
				}
			}
		}
		assertEquals(1, media.rows.size());
		ContentValues row = media.rows.get(0);
		assertEquals(saved.get(0).getPath(), new File(row.getAsString("_data")).getPath());
		// The shot is registered with orientation 90, and the file carries the matching EXIF
		// rotation.
		assertEquals(Integer.valueOf(90), row.getAsInteger("orientation"));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif(saved.get(0)));
		assertFalse((Boolean) field("isShutter"));
	}

	/** A burst with the front camera and the orientation sensor: each shot keeps its own orientation. */
	@Test
	public void rapidBurstSavesAndRegistersEachShotWithItsOwnOrientation() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(sensor);
		// Three shots 200 ms apart with no timer, using the front camera.
		start("aspect_check", true, "incamera_check", true, "conti_set", "3", "contiwait_set", "200", "timer_set", "0");
		ImageView shutter = field("shutterbutton");
		shutter.performLongClick();
		shutter.performClick();
		shutter.performClick();
		// Waits one contiwait_set interval so the first shot of the burst is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		float[] azimuths = {10, 90, 180};
		for (float azimuth : azimuths) {
			// A fresh azimuth is sent before each frame, so every shot sees its own sensor
			// reading.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {azimuth, 0, 0}).build());
			shadowOf(camera).invokePreviewCallback(frame(w, h));
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		settle();

		List<File> saved = pictures(SAVE_FOLDER);
		assertEquals(3, saved.size());
		assertEquals(3, media.rows.size());
		// Azimuths 10 and 180 both give 270, while the shot at 90 has no orientation in its row
		// and no EXIF tag, which exif() reports as 0.
		Integer[] orientations = {270, null, 270};
		int[] exifs = {ExifInterface.ORIENTATION_ROTATE_270, 0, ExifInterface.ORIENTATION_ROTATE_270};
		for (int i = 0; i < 3; i++) {
			assertEquals(saved.get(i).getPath(), new File(media.rows.get(i).getAsString("_data")).getPath());
			assertEquals(orientations[i], media.rows.get(i).getAsInteger("orientation"));
			assertEquals(exifs[i], exif(saved.get(i)));
		}
		assertFalse((Boolean) field("isShutter"));
	}

	/** With gallery_check the menu leaves filePath in a cancelled burst's folder: the next burst's folder still sits in the save folder. */
	@Test
	public void burstAfterOneCancelledByTheMenuHasItsFolderInTheSaveFolder() {
		start("otherfolder_check", true, "gallery_check", true, "conti_set", "2", "contiwait_set", "200", "timer_set", "0");
		ImageView shutter = field("shutterbutton");
		shutter.performLongClick();
		shutter.performClick();
		// Two bursts of two shots each, with the menu prepared after each burst, which cancels
		// what is left of it.
		for (int burst = 0; burst < 2; burst++) {
			shutter.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			shadowOf(camera).invokePreviewCallback(frame(w, h));
			settle();
			activity.onPrepareOptionsMenu(new RoboMenu(activity));
		}
		List<File> saved = pictures(SAVE_FOLDER);
		assertEquals(2, saved.size());
		for (File picture : saved) {
			// Each picture's grandparent is SAVE_FOLDER, so both bursts made their folder directly
			// inside the save folder.
			assertEquals(SAVE_FOLDER, picture.getParentFile().getParentFile());
		}
	}

	@Test
	public void nativeConversionMatchesTheJavaLoopOfSavePicture() {
		System.setProperty("os.arch", "aarch64"); // a name that leaves nativeSaveFlag unset
		start();
		((ImageView) field("shutterbutton")).performClick();
		byte[] frame = colours();
		shadowOf(camera).invokePreviewCallback(frame);
		// bmp holds the result of the Java conversion loop, because nativeSaveFlag is unset here.
		Bitmap bmp = field("bmp");
		int[] java = new int[w * h];
		bmp.getPixels(java, 0, w, 0, 0, w, h);
		settle();
		// The native conversion of the same frame must match the Java loop pixel for pixel.
		assertArrayEquals(java, activity.yuvtoRGB(frame, w, h));
	}
}

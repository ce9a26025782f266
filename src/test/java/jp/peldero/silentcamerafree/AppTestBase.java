/*
 * Gives the app's tests the host side of a run. Before each test it resets the shared TestCamera
 * state, empties the save folder and installs a fresh media provider; launch then builds the
 * activity and createSurface drives its preview surface. settle pumps the background executor and
 * the main looper in turns, so save tasks and what they post both finish. find and field let tests
 * reach views and private fields, always on the activity of the last launch.
 */
package jp.peldero.silentcamerafree;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jp.peldero.silentcamerafree.shadows.LegacyMediaProvider;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** Plays the host's part for the app's tests: starts the activity, its surface and its tasks. */
@Config(shadows = TestCamera.class)
abstract class AppTestBase {
	/**
	 * Both are set by launch; a second launch replaces them, so the helpers then act on the new
	 * activity.
	 */
	ActivityController<SilentCameraFreeActivity> controller;
	SilentCameraFreeActivity activity;

	/** The save folder that getExternalStoragePath() gives under the tests' EXTERNAL_STORAGE. */
	static final File SAVE_FOLDER = new File(System.getenv("EXTERNAL_STORAGE"), "SILENT_CAMERA");

	/** The host's media store, as a device gives it to this app of SDK 10: it keeps the rows. */
	LegacyMediaProvider media;

	@Before
	public void emptySaveFolder() {
		// TestCamera keeps its settings in static fields, so a test that changes them would
		// otherwise carry them into the next one.
		TestCamera.values = TestCamera.DEFAULT_VALUES;
		TestCamera.focusFails = false;
		// Picture counts in the tests start from zero only because the folder is removed first.
		delete(SAVE_FOLDER);
		media = Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
	}

	private static void delete(File file) {
		// listFiles gives null for a missing path or a plain file, which ends the recursion.
		// Children are deleted first because a folder that still has entries is not deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The JPEGs under a folder, its subfolders included, sorted by path. */
	static List<File> pictures(File folder) {
		List<File> found = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			// Sorting makes the result follow the path, so files and subfolders are ordered by
			// name, not by creation time.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					found.addAll(pictures(child));
				} else if (child.getName().endsWith(".jpg")) {
					found.add(child);
				}
			}
		}
		return found;
	}

	/** An NV21 frame whose left half is dark (Y 16) and right half bright (Y 235), grey chroma. */
	static byte[] frame(int width, int height) {
		// NV21 puts a full-size luma plane first and a half-size interleaved chroma plane after
		// it; 640x480 gives 307200 luma bytes plus 153600 chroma bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				nv21[y * width + x] = (byte) (x < width / 2 ? 16 : 235);
			}
		}
		// Chroma of 128 is neutral, so the decoded picture is grey: dark on the left, bright on
		// the right.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	SilentCameraFreeActivity launch() {
		controller = Robolectric.buildActivity(SilentCameraFreeActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Waits for the AsyncTasks queued so far, then runs what they posted to the main looper. */
	static void settle() {
		// Each round lets one background-then-main hand-off complete; a chain of more than four
		// such hops is left unfinished.
		for (int round = 0; round < 4; round++) {
			final CountDownLatch latch = new CountDownLatch(1);
			// The serial executor runs tasks one at a time in order, so this marker runs only
			// after every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					latch.countDown();
				}
			});
			try {
				latch.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The host creates the preview surface: the app opens its camera and starts the preview. */
	Camera createSurface() {
		SurfaceView preview = find(SurfaceView.class).get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Iterates over a copy because a callback may change the holder's callback list while it
		// runs.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		settle();
		return field("camera");
	}

	<T extends View> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		try {
			java.lang.reflect.Field f = SilentCameraFreeActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

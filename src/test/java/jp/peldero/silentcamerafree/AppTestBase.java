package jp.peldero.silentcamerafree;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** Plays the host's part for the app's tests: starts the activity, its surface and its tasks. */
@Config(shadows = TestCamera.class)
abstract class AppTestBase {
	ActivityController<SilentCameraFreeActivity> controller;
	SilentCameraFreeActivity activity;

	SilentCameraFreeActivity launch() {
		controller = Robolectric.buildActivity(SilentCameraFreeActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Waits for the AsyncTasks queued so far, then runs what they posted to the main looper. */
	static void settle() {
		for (int round = 0; round < 4; round++) {
			final CountDownLatch latch = new CountDownLatch(1);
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

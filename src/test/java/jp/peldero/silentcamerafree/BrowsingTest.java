package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing mode: the browser screen over a small camera preview, its buttons and its shots. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestBase {
	static final String[] BUTTONS = {"bStopButton", "bResetButton", "bAutoFocusButton", "bZoomOutButton",
			"bZoomInButton", "bAutoShutterButton", "bShutterButton", "bBackButton", "bOpenButton"};
	WebView web;

	/** Switches the running app to browsing mode (menu4); the host creates the preview surface. */
	Camera browse() {
		shadowOf(activity).clickMenuItem(R.id.menu4);
		settle();
		web = field("webView");
		return createSurface();
	}

	/** The host loads a page: it enters the page history, then the WebView reports its progress. */
	void page(String url) {
		shadowOf(web).pushEntryToHistory(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		client.onPageFinished(web, url);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	String mode() throws Exception {
		return new BufferedReader(new InputStreamReader(activity.openFileInput("MODESETTINGS.txt"))).readLine();
	}

	@Test
	public void menu4BuildsTheBrowserOverASmallPreviewAndBack() throws Exception {
		launch();
		Camera cameraMode = createSurface();
		Camera camera = browse();
		assertTrue(shadowOf(cameraMode).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals("BROWSING", mode());
		assertTrue(((EditText) field("addressBarEditText")).isAttachedToWindow());
		assertTrue(web.isAttachedToWindow());
		assertEquals("http://google.com", shadowOf(web).getLastLoadedUrl()); // no url_set, not Japanese
		assertTrue(find(ProgressBar.class).size() > 0);
		SurfaceView preview = find(SurfaceView.class).get(0);
		// 640x480 turned upright, a quarter of it (fake_size 4)
		assertEquals(120, preview.getLayoutParams().width);
		assertEquals(160, preview.getLayoutParams().height);
		for (String name : BUTTONS) {
			View button = field(name);
			assertTrue(name, button.isAttachedToWindow());
			assertEquals(name, View.VISIBLE, button.getVisibility());
		}

		View open = field("bOpenButton");
		View shutter = field("bShutterButton");
		open.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(View.GONE, shutter.getVisibility());
		open.performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, shutter.getVisibility());
		View addressBar = field("addressBarLayout");
		open.performLongClick();
		open.performClick(); // the click that ends the long press
		assertEquals(View.GONE, addressBar.getVisibility());
		assertEquals(View.VISIBLE, preview.getVisibility());

		launch(); // a restart comes back in browsing mode
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(((WebView) field("webView")).isAttachedToWindow());
		shadowOf(activity).clickMenuItem(R.id.menu4);
		settle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("CAMERA", mode());
		assertTrue(((View) field("shutterbutton")).isAttachedToWindow());
		assertFalse(((View) field("webView")).isAttachedToWindow());
		assertTrue(shadowOf(createSurface()).isPreviewing());
	}

	/** One shot through the shutter with autofocus; returns the size of the picture saved. */
	String shoot(Camera camera, String button) {
		int before = pictures(SAVE_FOLDER).size();
		((View) field(button)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the auto shutter's first tick
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the burst ends
		settle();
		java.util.List<File> shots = pictures(SAVE_FOLDER);
		assertEquals(before + 1, shots.size());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shots.get(shots.size() - 1).getPath(), size);
		return size.outWidth + "x" + size.outHeight;
	}

	@Test
	public void shutterAndAutoShutterSavePicturesUprightUnlessTurnedOff() {
		launch();
		createSurface();
		Camera camera = browse();
		assertEquals("480x640", shoot(camera, "bShutterButton"));
		assertEquals("480x640", shoot(camera, "bAutoShutterButton"));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("browsing_vertical_check", false).commit();
		controller.pause().resume();
		assertEquals("640x480", shoot(camera, "bShutterButton"));
	}
}

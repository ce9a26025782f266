/*
 * Launches the app on a first start and checks what it sets up: the mode file holds CAMERA, the
 * screen is locked to landscape, the four control buttons are attached with images, and the
 * shutter is visible. Only after createSurface does it check that the camera is previewing and
 * that the zoom bar spans the camera's maximum zoom.
 */
package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstStartComesUpInCameraModeAndStartsThePreview() throws Exception {
		launch();
		// readLine gives only the first line, so the mode must be stored as exactly CAMERA on that
		// line.
		BufferedReader mode = new BufferedReader(new InputStreamReader(activity.openFileInput("MODESETTINGS.txt")));
		assertEquals("CAMERA", mode.readLine());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		for (String name : new String[] {"resetbutton", "stopbutton", "focusbutton", "shutterbutton"}) {
			ImageView button = field(name);
			// A null parent would mean the button was built but never added to a layout.
			assertNotNull(name, button.getParent());
			assertNotNull(name, button.getDrawable());
		}
		ImageView shutter = field("shutterbutton");
		assertEquals(View.VISIBLE, shutter.getVisibility());

		Camera camera = createSurface();
		assertTrue(shadowOf(camera).isPreviewing());
		android.widget.SeekBar zoomBar = field("vSeekBar");
		assertNotNull(zoomBar.getParent());
		// When the camera is TestCamera with its default values, max-zoom is 3, so the bar must
		// run 0 to 3, one step per zoom ratio after 100.
		assertEquals(camera.getParameters().getMaxZoom(), zoomBar.getMax());
	}
}

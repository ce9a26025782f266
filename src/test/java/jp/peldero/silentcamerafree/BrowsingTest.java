/*
 * Tests browsing mode by playing both the user and the host. browse switches the running activity
 * into it through menu4, page feeds the WebView's clients the calls of one finished load, and menu
 * and pickFromList drive the browser menu and the bookmark and history lists. Pictures are counted
 * in the shared save folder. Bookmarks and history are read from the files the app writes under
 * that folder, so a later launch sees what an earlier one stored.
 */
package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Browsing mode: the browser screen over a small camera preview, its buttons and its shots. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestBase {
	/**
	 * Private fields of the activity; each must be attached to the window and visible once
	 * browsing mode is built.
	 */
	static final String[] BUTTONS = {"bStopButton", "bResetButton", "bAutoFocusButton", "bZoomOutButton",
			"bZoomInButton", "bAutoShutterButton", "bShutterButton", "bBackButton", "bOpenButton"};
	WebView web;

	/** Switches the running app to browsing mode (menu4); the host creates the preview surface. */
	Camera browse() {
		// The webView field is read only after the switch, which builds the browser; createSurface
		// then opens the camera for the small preview.
		shadowOf(activity).clickMenuItem(R.id.menu4);
		settle();
		web = field("webView");
		return createSurface();
	}

	/** The host loads a page: it enters the page history, then the WebView reports its progress. */
	void page(String url) {
		// The history entry is pushed before the client calls, so the WebView already reports this
		// URL when onPageFinished runs. That is when the app records the page in its history.
		shadowOf(web).pushEntryToHistory(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		client.onPageFinished(web, url);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	String mode() throws Exception {
		// Only the first line of the mode file is compared.
		return new BufferedReader(new InputStreamReader(activity.openFileInput("MODESETTINGS.txt"))).readLine();
	}

	@Test
	public void menu4BuildsTheBrowserOverASmallPreviewAndBack() throws Exception {
		launch();
		Camera cameraMode = createSurface();
		Camera camera = browse();
		// The camera opened in camera mode is released when browsing mode opens its own.
		assertTrue(shadowOf(cameraMode).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals("BROWSING", mode());
		assertTrue(((EditText) field("addressBarEditText")).isAttachedToWindow());
		assertTrue(web.isAttachedToWindow());
		assertEquals("http://google.com", shadowOf(web).getLastLoadedUrl()); // no url_set, not Japanese
		ProgressBar progress = field("progressBar");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertTrue(progress.isShown());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// At 100 the bar is hidden; at 40 it showed that progress value.
		assertFalse(progress.isShown());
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
		// The open button toggles the preview and the shutter together between gone and visible.
		open.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(View.GONE, shutter.getVisibility());
		open.performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, shutter.getVisibility());
		View addressBar = field("addressBarLayout");
		// A long press instead hides the address bar and leaves the preview shown.
		open.performLongClick();
		open.performClick(); // the click that ends the long press
		assertEquals(View.GONE, addressBar.getVisibility());
		assertEquals(View.VISIBLE, preview.getVisibility());

		// The mode file still says BROWSING, so the new activity starts straight in the browser,
		// in portrait.
		launch(); // a restart comes back in browsing mode
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(((WebView) field("webView")).isAttachedToWindow());
		// menu4 in browsing mode goes back to camera mode: landscape, with the camera layout
		// attached and the WebView detached.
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
		// The count is taken before the shot, so the check holds whatever earlier shots left in
		// the folder.
		int before = pictures(SAVE_FOLDER).size();
		((View) field(button)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the auto shutter's first tick
		// Focus succeeds, so the next preview frame is the one saved.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the burst ends
		settle();
		List<File> shots = pictures(SAVE_FOLDER);
		assertEquals(before + 1, shots.size());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, so width and height are read without loading the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shots.get(shots.size() - 1).getPath(), size);
		return size.outWidth + "x" + size.outHeight;
	}

	@Test
	public void shutterAndAutoShutterSavePicturesUprightUnlessTurnedOff() {
		launch();
		createSurface();
		Camera camera = browse();
		// With browsing_vertical_check unset, the 640x480 frame is saved turned upright as
		// 480x640; the auto shutter does the same.
		assertEquals("480x640", shoot(camera, "bShutterButton"));
		assertEquals("480x640", shoot(camera, "bAutoShutterButton"));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("browsing_vertical_check", false).commit();
		// Pause and resume make the activity read the changed preference.
		controller.pause().resume();
		assertEquals("640x480", shoot(camera, "bShutterButton"));

		// A burst of 4 stopped after 2 shots: those 2 are kept and the shutter works again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("timer_set", "0")
				.putString("conti_set", "4").putString("contiwait_set", "300").commit();
		controller.pause().resume();
		((View) field("bAutoShutterButton")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		for (int shot = 0; shot < 2; shot++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shadowOf(camera).invokePreviewCallback(frame(640, 480));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		((View) field("bStopButton")).performClick();
		settle();
		// Three earlier single shots plus the two shots of the stopped burst give 5 files, and
		// each file got its own media row.
		assertEquals(5, pictures(SAVE_FOLDER).size());
		assertEquals(5, media.rows.size());
		assertEquals("640x480", shoot(camera, "bShutterButton"));
	}

	/** The user types into the address bar and presses Enter. */
	String go(String text) {
		EditText bar = field("addressBarEditText");
		bar.setText(text);
		// Only the key-down of Enter is sent, and that alone loads the page.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void addressBarLoadsAUrlOrSearches() {
		launch();
		browse();
		page("http://www.example.org/");
		EditText bar = field("addressBarEditText");
		assertEquals("  http://www.example.org/", bar.getText().toString()); // the icon, a space, the URL
		// The leading icon and space are dropped from the typed text, so appending b to the shown
		// text loads the URL with b added.
		assertEquals("http://www.example.org/b", go(bar.getText() + "b"));
		assertEquals("http://example.com/a", go("http://example.com/a"));
		// Text that is not a URL becomes a search query, with its spaces left as typed.
		assertEquals("https://www.google.co.jp/search?q=cats and dogs", go("cats and dogs"));
	}

	/** Opens the browser menu with the tool button and picks an item. */
	void menu(int item) {
		((View) field("toolButton")).performClick();
		// Items by index, as these tests use them: 0 finishes the activity, 1 shows help, 2 loads
		// the home page, 3 reloads, 4 adds a bookmark, 5 opens the bookmark list and 6 opens the
		// history list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the list activity the app asked for, picks its first row and hands its answer back. */
	String pickFromList(Class<? extends PageDataList> type) {
		// The app must have started the list for a result; its intent carries the "PATH" extra
		// that the list reads.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		PageDataList list = Robolectric.buildActivity(type, started).setup().get();
		// The ListView set as the content view is the content frame's only child.
		ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		View row = rows.getAdapter().getView(0, null, rows);
		// Row child 1 is the text layout and its child 0 is the title, in the order
		// PageDataAdapter builds them.
		String shown = ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
		// The click makes the list set its result and finish; that result intent is then delivered
		// to the browsing activity, as the host would deliver it.
		rows.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		return shown;
	}

	@Test
	public void browserMenuGoesHomeReloadsAndKeepsBookmarks() {
		// Set before launch, so the browser's first load uses it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("url_set", "http://home.example/").commit();
		launch();
		browse();
		assertEquals("http://home.example/", shadowOf(web).getLastLoadedUrl());
		page("http://www.example.org/");
		menu(3);
		assertEquals("http://www.example.org/", shadowOf(web).getLastLoadedUrl());
		menu(2);
		assertEquals("http://home.example/", shadowOf(web).getLastLoadedUrl());
		menu(5); // no bookmarks yet: the notice
		assertEquals(activity.getString(R.string.nobookmark_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// No list activity is started while there are no bookmarks.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		page("http://www.example.org/page");
		menu(4);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(add).getView();
		// The add dialog's view holds the title field at child 1 and the URL field at child 3; the
		// URL field is prefilled with the page on screen.
		assertEquals("http://www.example.org/page", ((EditText) fields.getChildAt(3)).getText().toString());
		((EditText) fields.getChildAt(1)).setText("Example page");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A new activity reads the bookmark back from its file.
		launch(); // the bookmark is kept in its file
		web = field("webView");
		menu(5);
		assertEquals("Example page", pickFromList(BookmarkList.class));
		assertEquals("http://www.example.org/page", shadowOf(web).getLastLoadedUrl());

		menu(1);
		WebView help = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help/help_browsing_en.html", shadowOf(help).getLastLoadedUrl());
		menu(0);
		// Item 0 finishes the activity.
		assertTrue(activity.isFinishing());
	}

	/** The URLs in the history file, oldest first. */
	@SuppressWarnings("unchecked")
	static List<String> history() throws Exception {
		// The history file holds the same serialized PageData list that HistoryList reads.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(SAVE_FOLDER, "data/history")));
		List<String> urls = new ArrayList<String>();
		for (PageData page : (List<PageData>) in.readObject()) {
			urls.add(page.getUrl());
		}
		in.close();
		return urls;
	}

	@Test
	public void finishedPagesGoToHistoryAndAPickedOneLoads() throws Exception {
		launch();
		browse();
		menu(6); // no history yet: the notice
		assertEquals(activity.getString(R.string.nohistory_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		page("http://a.example/");
		page("http://b.example/");
		page("http://a.example/");
		// A page visited again is not kept twice: a.example moves after b.example, leaving two
		// entries, oldest first.
		assertEquals(Arrays.asList("http://b.example/", "http://a.example/"), history());
		menu(6);
		assertEquals("http://b.example/", pickFromList(HistoryList.class)); // the title the WebView gave
		// Picking the row loads its URL in the browsing activity.
		assertEquals("http://b.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void historyKeepsTheLatestHundredAndNoneWithHistoryCheck() throws Exception {
		launch();
		browse();
		for (int i = 0; i < 103; i++) {
			page("http://p" + i + ".example/");
		}
		List<String> kept = history();
		// 103 pages leave the newest 100: p0 to p2 are dropped, so p3 comes first.
		assertEquals(100, kept.size());
		assertEquals("http://p3.example/", kept.get(0));
		// With history_check set, a finished page is not recorded and the file stays as it was.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("history_check", true).commit();
		controller.pause().resume();
		page("http://q.example/");
		assertEquals(kept, history());
	}

	void back() {
		// A full press of Back: key-down, then key-up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backClosesVideoThenGoesBackThenLeavesAndPagesGetFilesAndDownloads() {
		launch();
		browse();
		page("http://a.example/");
		page("http://b.example/");
		SilentCameraFreeActivity.MyWebChromeClient chrome = (SilentCameraFreeActivity.MyWebChromeClient) shadowOf(web).getWebChromeClient();

		final List<Uri> picked = new ArrayList<Uri>();
		// The chooser's result arrives twice, once through the started intent and again with
		// request code 1, yet the callback gets the URI only once.
		chrome.openFileChooser(uri -> picked.add(uri), "");
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(Arrays.asList(file), picked);

		// A download is handed on as a VIEW intent carrying the URL and the MIME type.
		shadowOf(web).getDownloadListener().onDownloadStart("http://a.example/f.pdf", "", "", "application/pdf", 10);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.parse("http://a.example/f.pdf"), viewer.getData());
		assertEquals("application/pdf", viewer.getType());

		View video = new View(activity);
		final int[] hidden = {0};
		// The hide callback counts how often the app closes the custom view.
		chrome.onShowCustomView(video, () -> hidden[0]++);
		assertTrue(video.isAttachedToWindow());
		// The first Back closes the video and calls the hide callback once without leaving the
		// page. The second goes back in the WebView history. Only the third, with no history left,
		// finishes the activity.
		back();
		assertFalse(video.isAttachedToWindow());
		assertEquals(1, hidden[0]);
		assertEquals("http://b.example/", web.getUrl());
		back();
		assertEquals("http://a.example/", web.getUrl());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zoomButtonsZoomAndALongPressTurnsThemToExposure() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("exposure_check", true).commit();
		launch();
		createSurface();
		Camera camera = browse();
		View in = field("bZoomInButton");
		View out = field("bZoomOutButton");
		in.performClick();
		in.performClick();
		out.performClick();
		// In, in, out leaves zoom at 1.
		assertEquals(1, camera.getParameters().getZoom());
		for (int press = 0; press < 4; press++) {
			in.performClick();
		}
		// Four more presses stop at 3, the largest zoom the test camera offers, as the zoom bar
		// test also shows.
		assertEquals(3, camera.getParameters().getZoom());
		// The long press and its release click turn the buttons to exposure, so the next press
		// raises exposure to 1 instead of zooming. The address bar then shows the exposure label
		// followed by the value.
		in.performLongClick();
		in.performClick();
		assertEquals(1, camera.getParameters().getExposureCompensation());
		assertEquals(activity.getString(R.string.exposure_button) + "1", ((EditText) field("addressBarEditText")).getText().toString());
	}
}

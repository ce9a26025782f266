/*
 * Drives the activity's options menu and its settings screens under Robolectric. It checks what
 * each menu item starts or shows, and that choices made in the settings tabs reach the next
 * preview and shot. The helpers call onPreparePanel and onOptionsItemSelected directly, then
 * settle() so that whatever the item started exists before the assertions. Settings are reached by
 * following the Intent that the menu starts into TabConfig, then starting each tab's activity from
 * the Intent its tab host holds, so the camera parameter string travels the same path as on a
 * device. Tests cycle the controller through pause and resume before reading fields that a setting
 * should have changed.
 */
package jp.peldero.silentcamerafree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest extends AppTestBase {

	/** The host opens the options menu: the app inflates it and prepares it. */
	RoboMenu openMenu() {
		// A fresh RoboMenu on each call, so the titles read back reflect the mode the activity is
		// in at that moment, for example after menu4 has switched it to browsing.
		RoboMenu menu = new RoboMenu(activity);
		// The host only shows a panel whose prepare call returns true, so asserting true catches a
		// menu that would refuse to open.
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		return menu;
	}

	/**
	 * Delivers the item as the host would after a tap, then settles so that a started activity or
	 * a shown dialog can be found by the caller.
	 */
	void select(RoboMenu menu, int id) {
		activity.onOptionsItemSelected(menu.findItem(id));
		settle();
	}

	/**
	 * Reads titles in menu order, so comparing with assertArrayEquals checks both which items are
	 * present and their order.
	 */
	static String[] titles(RoboMenu menu) {
		String[] titles = new String[menu.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menu.getItem(i).getTitle().toString();
		}
		return titles;
	}

	/**
	 * Resolves ids through the activity, so the expected titles follow the locale qualifiers of
	 * the running test.
	 */
	String[] strings(int... ids) {
		String[] s = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			s[i] = activity.getString(ids[i]);
		}
		return s;
	}

	@Test
	public void cameraMenuOpensSettingsHelpStoreAndSwitchesMode() throws Exception {
		launch();
		createSurface();
		RoboMenu menu = openMenu();
		// Camera mode offers five items; the browsing check further down expects the same ids with
		// two titles changed.
		assertArrayEquals(strings(R.string.menu1, R.string.menu2, R.string.menu4, R.string.menu5, R.string.menu6), titles(menu));

		select(menu, R.id.menu2);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabConfig.class.getName(), settings.getComponent().getClassName());
		// Only the preview-size entry of the flattened parameter string is checked, so other
		// parameters may vary without failing the test.
		assertTrue(settings.getStringExtra("CAMERAPARAMS").contains("preview-size-values=320x240,640x480"));

		select(menu, R.id.menu5);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// In the default English locale the help WebView loads the _en page; opening that asset
		// next proves the loaded URL names a file that is really packaged.
		assertEquals("file:///android_asset/help/help_normal_en.html", shadowOf(webView(help)).getLastLoadedUrl());
		activity.getAssets().open("help/help_normal_en.html").close();

		select(menu, R.id.menu6);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the prefix is checked, so the package id appended after it is free to change.
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

		// A new menu is prepared because selecting menu4 changes the mode, and with it the titles
		// of later items.
		select(openMenu(), R.id.menu4);
		assertTrue((Boolean) field("browsingModeFlag"));
		menu = openMenu();
		// In browsing mode menu4 and menu5 keep their ids but take browsing titles, so selecting
		// menu5 now opens a list dialog with seven entries instead of help.
		assertArrayEquals(strings(R.string.menu1, R.string.menu2, R.string.menu4_browsing, R.string.menu5_browsing, R.string.menu6), titles(menu));
		select(menu, R.id.menu5);
		AlertDialog browserMenu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(browserMenu.isShowing());
		assertEquals(7, shadowOf(browserMenu).getItems().length);
	}

	@Test
	@Config(qualifiers = "ja")
	public void helpIsJapaneseInAJapaneseLocale() throws Exception {
		launch();
		select(openMenu(), R.id.menu5);
		assertEquals("file:///android_asset/help/help_normal.html", shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
		activity.getAssets().open("help/help_normal.html").close();
	}

	@Test
	public void galleryFallsThroughToTheFirstInstalledCandidate() throws Exception {
		// With checkActivities(true) Robolectric makes startActivity fail for an Intent that no
		// registered activity handles, so the app can only succeed by reaching an installed
		// candidate.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName gallery3d = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
		// Only this gallery is registered, so every candidate the app might try before it is
		// absent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery3d);
		launch();
		select(openMenu(), R.id.menu1);
		assertEquals(gallery3d, shadowOf(activity).getNextStartedActivity().getComponent());

		// gallerybug_check: a plain image viewer first, then a picker
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("gallerybug_check", true).commit();
		// Cycled so that the activity runs pause and resume after gallerybug_check has been turned
		// on.
		controller.pause().resume();
		ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
		pick.addCategory(Intent.CATEGORY_DEFAULT);
		pick.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, pick);
		select(openMenu(), R.id.menu1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		assertEquals("image/*", started.getType());
	}

	@Test
	public void openingTheMenuCancelsARunningTimer() {
		// A three-second timer and a two-shot burst give a countdown long enough to be interrupted
		// part way.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("timer_set", "3").putString("conti_set", "2").commit();
		launch();
		createSurface();
		ImageView shutter = field("shutterbutton");
		// A long press followed by the click of the lifting finger puts the shutter into rapid
		// mode; the next click starts the timed burst.
		shutter.performLongClick();
		shutter.performClick(); // the finger lifts after the long press
		assertTrue((Boolean) field("rapidModeFlag"));
		shutter.performClick();
		// 1.5 s into the countdown the counter has dropped to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, (int) (Integer) field("second"));
		// Only preparing the menu is done here; no item is selected.
		openMenu();
		// Five more seconds would outlast any countdown and burst, so an unchanged second and
		// conti and no saved pictures show that the timer was stopped rather than merely delayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, (int) (Integer) field("second"));
		assertEquals(2, (int) (Integer) field("conti"));
		assertFalse((Boolean) field("isShutter"));
		assertTrue(pictures(SAVE_FOLDER).isEmpty());
	}

	/** Starts the tab's activity with the Intent that TabConfig gave it, as the host would. */
	static <T extends Activity> T tab(TabConfig tabs, String tag, Class<T> type) {
		// The shadow tab host exposes each tab's content Intent, which a real host would use to
		// start that tab's activity.
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		Intent intent = shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
		// Fails at once if a tag maps to a different activity class than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with TabConfig's own Intent, so the tab receives whatever extras TabConfig
		// attached, such as CAMERAPARAMS.
		T config = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return config;
	}

	static Preference pref(PreferenceActivity config, String key) {
		// findPreference returns null for a key the screen does not hold, which lets a test check
		// whether a conditional option was added.
		return config.getPreferenceScreen().findPreference(key);
	}

	@Test
	public void settingsTabsBuildTheirListsAndTheMainScreenUsesTheChoices() {
		// The appended lists give the tabs known contents: preview sizes with 1280x720 first,
		// three white balances, effects ending in none, and antibanding ending in auto.
		TestCamera.values = TestCamera.DEFAULT_VALUES + ";preview-size-values=1280x720,640x480"
				+ ";whitebalance-values=auto,daylight,cloudy;effect-values=mono,none;antibanding-values=off,50hz,auto";
		// Two camera infos, so Config1 adds incamera_check.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		launch();
		createSurface();
		select(openMenu(), R.id.menu2);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		TabConfig tabs = Robolectric.buildActivity(TabConfig.class, settings).setup().get();

		Config1 config1 = tab(tabs, "config1", Config1.class);
		ListPreference size = (ListPreference) pref(config1, "save_size");
		assertArrayEquals(new String[] {"1280x720", "640x480"}, size.getEntries());
		// Value "1" is the index of 640x480, which the recreated preview later reports as its
		// width 640.
		size.setValue("1");
		assertNotNull(pref(config1, "incamera_check")); // two cameras
		((ListPreference) pref(config1, "shutter_action")).setValue("1");

		Config2 config2 = tab(tabs, "config2", Config2.class);
		((EditTextPreference) pref(config2, "timer_set")).setText("7");

		Config3 config3 = tab(tabs, "config3", Config3.class);
		ListPreference wb = (ListPreference) pref(config3, "whitebalance_list");
		assertArrayEquals(new String[] {"auto", "daylight", "cloudy"}, wb.getEntries());
		// The default "0" is the index of auto in the list just checked.
		assertEquals("0", wb.getValue());
		// "2" selects cloudy, which the camera parameters show at the end of the test.
		wb.setValue("2");
		// The defaults are indices: "1" is none in mono,none and "2" is auto in off,50hz,auto.
		assertEquals("1", ((ListPreference) pref(config3, "othereffect_list")).getValue());
		assertEquals("2", ((ListPreference) pref(config3, "antibanding_list")).getValue());
		assertEquals("1", ((ListPreference) pref(config3, "flashmode_list")).getValue());

		Config4 config4 = tab(tabs, "config4", Config4.class);
		ListPreference fake = (ListPreference) pref(config4, "fake_size");
		// With a 1280x preview size the list has eight entries and index 1 holds value "8"; the
		// shorter parameter string in the next test drops that entry.
		assertEquals(8, fake.getEntries().length);
		assertEquals("8", fake.getEntryValues()[1].toString());
		assertEquals("4", fake.getValue());

		// Resumed after all tabs have written their preferences, before the fields and the camera
		// are read.
		controller.pause().resume();
		assertEquals(7, (int) (Integer) field("second"));
		assertEquals(1, (int) (Integer) field("shutterActionFlag"));
		// The camera is got again through a new surface, and its parameters carry the chosen
		// preview size and white balance.
		Camera.Parameters used = recreateSurface().getParameters();
		assertEquals(640, used.getPreviewSize().width);
		assertEquals("cloudy", used.getWhiteBalance());
	}

	/** The host destroys the surface while another screen is in front, and makes it again. */
	Camera recreateSurface() {
		SurfaceView preview = find(SurfaceView.class).get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callback list is copied first, so a callback that unregisters itself inside
		// surfaceDestroyed does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		return createSurface();
	}

	@Test
	public void configScreensOpenWithoutParameters() {
		// Each screen is built with no Intent, so no CAMERAPARAMS extra is present.
		for (Class<? extends PreferenceActivity> type : Arrays.asList(Config1.class, Config2.class, Config3.class, Config4.class)) {
			PreferenceActivity config = Robolectric.buildActivity(type).setup().get();
			settle();
			assertNotNull(type.getName(), config.getPreferenceScreen());
			for (int i = 0; i < config.getPreferenceScreen().getPreferenceCount(); i++) {
				Preference shown = config.getPreferenceScreen().getPreference(i);
				// Every ListPreference must still have entries, so that none of them is left with
				// a null list when the screen is opened without parameters.
				assertTrue(type.getName(), !(shown instanceof ListPreference) || ((ListPreference) shown).getEntries() != null);
			}
		}
		// the flash list's default (torch, 3) is not carried over to a shorter list without auto
		Intent lists = new Intent().putExtra("CAMERAPARAMS", "flash-mode-values=off,on,auto,torch;whitebalance-values=daylight,cloudy");
		Config3 config3 = Robolectric.buildActivity(Config3.class, lists).setup().get();
		settle();
		// In daylight,cloudy the value "0" means daylight.
		assertEquals("0", ((ListPreference) pref(config3, "whitebalance_list")).getValue());
		// a list that ends the parameters, without 1280x: no 1/8
		Intent intent = new Intent().putExtra("CAMERAPARAMS", "zoom=0;preview-size-values=640x480,320x240");
		Config4 config4 = Robolectric.buildActivity(Config4.class, intent).setup().get();
		settle();
		// Seven values, with "8" missing from the eight-entry list above, for parameters where
		// preview-size-values is the last entry.
		assertArrayEquals(new String[] {"0", "7", "6", "5", "4", "3", "2"}, ((ListPreference) pref(config4, "fake_size")).getEntryValues());
	}

	@Test
	public void saveFolderPickerWalksFoldersAndTheNextShotUsesTheChosenOne() {
		// Made before launch so that the folder picker lists MYPICS.
		File mine = new File(SAVE_FOLDER, "MYPICS");
		mine.mkdirs();
		launch();
		Camera camera = createSurface();
		select(openMenu(), R.id.menu2);
		TabConfig tabs = Robolectric.buildActivity(TabConfig.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Config1 config1 = tab(tabs, "config1", Config1.class);
		ListView list = config1.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			// Matched by title, so the click does not depend on where the save-folder item sits in
			// the list.
			if (config1.getString(R.string.savefolder_title).equals(p.getTitle())) {
				list.performItemClick(null, i, i);
			}
		}
		ShadowAlertDialog storages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The only storage offered is the path named by the EXTERNAL_STORAGE environment variable.
		assertArrayEquals(new String[] {System.getenv("EXTERNAL_STORAGE")}, storages.getItems());
		storages.clickOnItem(0);
		// Enters SILENT_CAMERA and MYPICS, picks savefolder_re, enters MYPICS again and ends with
		// savefolder_sp; since the stored result is mine, the savefolder_re step leads back to
		// where MYPICS is listed.
		pick("SILENT_CAMERA/");
		pick("MYPICS/");
		pick(config1.getString(R.string.savefolder_re));
		pick("MYPICS/");
		pick(config1.getString(R.string.savefolder_sp));
		// The stored folder is the chosen path with a trailing slash.
		assertEquals(mine.getPath() + "/", PreferenceManager.getDefaultSharedPreferences(activity).getString("savefolder_pre", null));

		controller.pause().resume();
		((ImageView) field("shutterbutton")).performClick();
		// The focus callback is answered first, and then a 640x480 frame is delivered for the shot
		// to use.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame(640, 480));
		settle();
		assertEquals(1, pictures(mine).size());
		assertEquals(1, pictures(SAVE_FOLDER).size());
	}

	/** Clicks the entry of that name in the folder dialog now showing. */
	static void pick(String name) {
		ShadowAlertDialog folders = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// indexOf needs an exact match and gives -1 when the entry is absent; the assertion
		// message then names the missing entry.
		int index = Arrays.asList(folders.getItems()).indexOf(name);
		assertTrue(name, index >= 0);
		folders.clickOnItem(index);
	}

	static WebView webView(Dialog dialog) {
		// The help dialog's WebView is taken as the first child of its content view.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}
}

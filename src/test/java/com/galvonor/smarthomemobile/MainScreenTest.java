/*
 * Checks the main screen built from an account's files: the rooms bar and its device pages, the
 * scenes bar, and the camera button. Each test first sets up account "home" through the shared
 * fixture and only then builds MainActivity, so the screen reads that account on creation. Device
 * pages are reached through the static MainActivity.deviceFlipper, whose state comes from the last
 * activity built.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The rooms bar and device pages, the scenes bar and the camera app button. */
public class MainScreenTest extends SmartHomeFixture {

	@Test
	public void eachRoomOfTheProjectFileGetsAPageOfDevices() throws Exception {
		// The account is set up with no "lan" or "wan" flag, and no gateway is started.
		account("home", null, 6666);
		installProject("home");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rooms = main.findViewById(R.id.lvRoom);
		// The sample project gives two rooms, and the second one is named "Kitchen".
		assertEquals(2, rooms.getChildCount());
		assertEquals("Kitchen", ((TextView) rooms.getChildAt(1).findViewById(R.id.txtRoom)).getText().toString());
		assertEquals(2, MainActivity.deviceFlipper.getChildCount());
		for (int page = 0; page < 2; page++) {
			// Each page holds one group as its first child, and the sample project gives that
			// group ten rows on both pages.
			assertEquals(10, ((ViewGroup) ((ViewGroup) MainActivity.deviceFlipper.getChildAt(page)).getChildAt(0)).getChildCount());
		}
		rooms.getChildAt(1).performClick();
		// The click's effect is checked only after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking room 1 flips the device pages to page 1 and selects only that room.
		assertEquals(1, MainActivity.deviceFlipper.getDisplayedChild());
		assertTrue(rooms.getChildAt(1).isSelected());
		assertFalse(rooms.getChildAt(0).isSelected());
	}

	@Test
	public void withoutTheProjectFileFileNotFoundShows() {
		account("home", null, 6666);
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no <account>.knx file in storage, a toast shows the file_not_found text and no
		// device page is made.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.file_not_found)));
		assertEquals(0, MainActivity.deviceFlipper.getChildCount());
	}

	@Test
	public void firstStartShowsTheDefaultScenesThenTheSceneFiles() throws Exception {
		account("home", null, 6666);
		// Storage was emptied before the test, so this activity finds no scene file.
		ViewGroup scenes = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lvScene);
		String[] names = { "Welcome", "GoodBye", "Night", "DayTime" };
		int[] icons = { R.drawable.welcomedarkgray, R.drawable.goodbyedarkgray, R.drawable.nightdarkgray, R.drawable.daytimedarkgray };
		assertEquals(4, scenes.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) scenes.getChildAt(i).findViewById(R.id.txtScene)).getText().toString());
			ImageView icon = scenes.getChildAt(i).findViewById(R.id.imgScene);
			// The drawable is matched by the resource it was created from, not by its pixels.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		installScenes();
		// A fresh activity is needed because the scene file is read when the screen is built; the
		// sample file yields two scenes, the first "Cinema".
		scenes = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lvScene);
		assertEquals(2, scenes.getChildCount());
		assertEquals("Cinema", ((TextView) scenes.getChildAt(0).findViewById(R.id.txtScene)).getText().toString());
	}

	@Test
	public void cameraButtonShowsAndOpensOnlyWhenTheCameraAppIsInstalled() {
		account("home", null, 6666);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View camera = controller.get().findViewById(R.id.btn_vipcam);
		// Before any camera app exists, the button is GONE.
		assertEquals(View.GONE, camera.getVisibility());

		ComponentName cameraApp = new ComponentName("com.galvonor.vipcam", "com.galvonor.vipcam.CameraActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The activity is registered with a MAIN/LAUNCHER filter, which is what the screen needs
		// to find the camera app.
		packages.addActivityIfNotPresent(cameraApp);
		packages.addIntentFilterForActivity(cameraApp, launcher);
		// Pausing and resuming makes the screen look for the app again without being rebuilt.
		controller.pause().resume();
		assertEquals(View.VISIBLE, camera.getVisibility());
		camera.performClick();
		// The click started an activity aimed at exactly the registered component.
		assertEquals(cameraApp, shadowOf(app).getNextStartedActivity().getComponent());
	}
}

/*
 * Gives each test a known start: storage is emptied and the adapters' static positions are reset
 * before it, and its services and gateway are shut after it. Tests write an account into shared
 * preferences and copy the sample project and scene files into the app's storage before building
 * an activity. Tests may also run a local KnxGateway. startService picks the app's started service
 * from the shadow application, and waitFor polls a condition while idling the main looper, failing
 * after 10 seconds.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonor.adapter.RoomListAdapter;
import com.galvonor.adapter.SceneListAdapter;
import com.galvonor.operations.Utils;

import gateway.KnxGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: an account, the sample files, the gateway stand-in and the services. */
@RunWith(RobolectricTestRunner.class)
public abstract class SmartHomeFixture {

	/**
	 * The credentials are the ones account() saves and startGateway() expects, so the gateway
	 * accepts the app's messages; the paths are relative to the working directory.
	 */
	static final String USER = "tester";
	static final String PASSWORD = "secret";
	static final String PROJECT = "stubs/gateway/house.knx";
	static final String SCENES = "stubs/gateway/scenes.txt";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected KnxGateway gateway;
	private final List<ServiceController<?>> services = new ArrayList<>();

	/** Utils keeps the storage folder of the JVM's first test: start each test with it empty. */
	@Before
	public void emptyStorage() {
		File dir = new File(Utils.smartHomePath);
		// The folder is made first, so listFiles returns an array rather than null.
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		// The scene file is deleted on its own because it may lie outside smartHomePath.
		new File(Utils.sceneFilePath).delete();
		// These static positions carry over from one test to the next, so they are set back to the
		// starting values the tests rely on.
		RoomListAdapter._position = 0;
		SceneListAdapter._position = 10000000;
	}

	@After
	public void stopAll() throws IOException {
		// Services are destroyed before the gateway closes, and closing it frees the port for the
		// next test.
		services.forEach(ServiceController::destroy);
		if (gateway != null) {
			gateway.close();
		}
	}

	/** Makes name the current account; service is "lan", "wan" or null, the gateway is on 127.0.0.1. */
	protected SharedPreferences account(String name, String service, int port) {
		// The "ACCOUNT" file names the current account, and that account's settings live in a
		// preferences file of its own name.
		app.getSharedPreferences("ACCOUNT", 0).edit().putString("account_name", name).commit();
		SharedPreferences prefs = app.getSharedPreferences(name, 0);
		SharedPreferences.Editor editor = prefs.edit().putString("local_ip", "127.0.0.1").putString("remote_ip", "127.0.0.1")
				.putString("port", "" + port).putString("username", USER).putString("password", PASSWORD);
		if (service != null) {
			// For example, "lan" stores lan=true, while null stores neither flag.
			editor.putBoolean(service, true);
		}
		// commit writes at once, so an activity built right after sees the values.
		editor.commit();
		return prefs;
	}

	protected void installProject(String account) throws IOException {
		// For example, account "home" gets home.knx in smartHomePath, replacing any earlier copy.
		Files.copy(Paths.get(PROJECT), Paths.get(Utils.smartHomePath, account + ".knx"), StandardCopyOption.REPLACE_EXISTING);
	}

	protected void installScenes() throws IOException {
		Files.copy(Paths.get(SCENES), Paths.get(Utils.sceneFilePath), StandardCopyOption.REPLACE_EXISTING);
	}

	protected KnxGateway startGateway(int port) throws IOException {
		gateway = new KnxGateway(port, USER, PASSWORD, PROJECT, SCENES);
		return gateway;
	}

	/** Runs the service that the app started last, as the system would, once its connections are made. */
	protected <T extends Service> T startService(Class<T> cls) throws InterruptedException {
		Intent intent;
		// Intents are popped in start order until one targets cls. If none is left,
		// getNextStartedService returns null and this throws.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(cls.getName()));
		ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		services.add(controller);
		CountDownLatch connected = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
		// tasks queued before it. A timeout is not checked.
		AsyncTask.SERIAL_EXECUTOR.execute(connected::countDown);
		connected.await(10, TimeUnit.SECONDS);
		return controller.get();
	}

	/** Waits until the service stops itself, then destroys it as the system then does. */
	protected void waitForStopSelf(Service service) throws InterruptedException {
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		for (ServiceController<?> controller : services) {
			if (controller.get() == service) {
				// The controller leaves the list so stopAll does not destroy it twice; the loop
				// returns at once after the removal.
				services.remove(controller);
				controller.destroy();
				return;
			}
		}
	}

	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs work posted to the main thread, and the sleep gives background threads
			// time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails the test if the condition is still false at the deadline.
		assertTrue(condition.getAsBoolean());
	}

	static String read(String file) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing or unreadable file reads as an empty string.
			return "";
		}
	}

	/** The row of the main screen's device pages that shows the device with this name. */
	protected static View row(String name) {
		for (int p = 0; p < MainActivity.deviceFlipper.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) ((ViewGroup) MainActivity.deviceFlipper.getChildAt(p)).getChildAt(0);
			for (int r = 0; r < page.getChildCount(); r++) {
				// A row matches when any TextView inside it shows exactly that name, and the first
				// match in page order wins.
				if (shows(page.getChildAt(r), name)) {
					return page.getChildAt(r);
				}
			}
		}
		throw new AssertionError("no device " + name);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		// Non-TextView views are searched depth first, and a view that is not a group matches
		// nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}

package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.galvonor.Service.ProjectFileService;
import com.galvonor.operations.Utils;

import gateway.KnxGateway;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

/** The project and scene download through ProjectFileService. */
public class DownloadTest extends SmartHomeFixture {

	private SettingsActivity download(String account) throws InterruptedException {
		Intent intent = new Intent(app, SettingsActivity.class).putExtra("data", account);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settings.findViewById(R.id.btnDownload).performClick();
		assertTrue(SettingsActivity.pd.isShowing());
		startService(ProjectFileService.class);
		return settings;
	}

	@Test
	public void downloadWritesTheProjectAndScenesThatTheMainScreenThenShows() throws Exception {
		account("home", "lan", 6666);
		startGateway(6666);
		download("home");
		waitFor(() -> !SettingsActivity.pd.isShowing() && read(Utils.sceneFilePath).equals(read(SCENES)));
		assertEquals(read(PROJECT), read(Utils.smartHomePath + "/home.knx"));
		assertEquals(Arrays.asList("GETKNXNEW", "GETSCENE"), gateway.received);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.lvRoom)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.lvScene)).getChildCount());
	}

	@Test
	public void lanTakesTheLocalIpOnPort6666AndWanTheRemoteIpOnTheSavedPort() throws Exception {
		SharedPreferences prefs = account("home", "wan", 6667);
		KnxGateway lan = startGateway(6666);
		KnxGateway wan = new KnxGateway(6667, USER, PASSWORD, PROJECT, SCENES);
		try {
			download("home");
			waitFor(() -> !SettingsActivity.pd.isShowing());
			assertTrue(wan.received.contains("GETSCENE"));
			assertTrue(lan.received.isEmpty());
			prefs.edit().putBoolean("wan", false).putBoolean("lan", true).commit();
			int wanReceived = wan.received.size();
			download("home");
			waitFor(() -> !SettingsActivity.pd.isShowing());
			assertTrue(lan.received.contains("GETSCENE"));
			assertEquals(wanReceived, wan.received.size());
		} finally {
			wan.close();
		}
	}

	@Test
	public void withNoGatewayNothingIsWrittenAndTheAppGoesOn() throws Exception {
		account("home", "lan", 6666);
		SettingsActivity settings = download("home");
		assertFalse(new File(Utils.smartHomePath, "home.knx").exists());
		settings.findViewById(R.id.btn_wan_service).performClick();
		assertTrue(app.getSharedPreferences("home", 0).getBoolean("wan", false));
	}
}

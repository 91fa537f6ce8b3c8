/*
 * Starts downloads with SettingsActivity's download button and runs ProjectFileService by hand,
 * then checks what is written to the project and scene files, which gateway is asked, and how the
 * progress dialog and settings screen behave when no gateway answers. Every test waits for the
 * service to stop itself before it checks the files.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.galvonor.Service.ProjectFileService;
import com.galvonor.operations.Utils;

import gateway.KnxGateway;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** The project and scene download through ProjectFileService. */
public class DownloadTest extends SmartHomeFixture {

	private SettingsActivity settings;

	/**
	 * The progress dialog must be showing before the service runs; the service is returned so the
	 * caller can wait for its stopSelf.
	 */
	private ProjectFileService download(String account) throws InterruptedException {
		Intent intent = new Intent(app, SettingsActivity.class).putExtra("data", account);
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settings.findViewById(R.id.btnDownload).performClick();
		assertTrue(SettingsActivity.pd.isShowing());
		return startService(ProjectFileService.class);
	}

	@Test
	public void downloadWritesTheProjectAndScenesThatTheMainScreenThenShows() throws Exception {
		account("home", "lan", 6666);
		startGateway(6666);
		waitForStopSelf(download("home"));
		waitFor(() -> read(Utils.sceneFilePath).equals(read(SCENES)));
		assertFalse(SettingsActivity.pd.isShowing());
		assertEquals(read(PROJECT), read(Utils.smartHomePath + "/home.knx"));
		// The gateway must see exactly GETKNXNEW and then GETSCENE, and nothing else.
		assertEquals(Arrays.asList("GETKNXNEW", "GETSCENE"), gateway.received);

		// A main screen opened afterwards builds two rooms and two scenes from the written files.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.lvRoom)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.lvScene)).getChildCount());
	}

	@Test
	public void aSceneFileLongerThanOneReadIsWrittenWhole() throws Exception {
		account("home", "lan", 6666);
		// Scene lines are added until the text reaches 12000 characters, so it cannot come in one
		// read and must still be saved in full.
		StringBuilder scenes = new StringBuilder("%\n");
		for (int i = 0; scenes.length() < 12000; i++) {
			scenes.append("Scene").append(i).append("@night@private@*@*@*@*@*@\n");
		}
		Path file = Files.createTempFile("scenes", ".txt");
		Files.write(file, scenes.toString().getBytes(StandardCharsets.UTF_8));
		// This gateway serves the generated scene file in place of SCENES.
		gateway = new KnxGateway(6666, USER, PASSWORD, PROJECT, file.toString());
		waitForStopSelf(download("home"));
		waitFor(() -> read(Utils.sceneFilePath).equals(scenes.toString()));
	}

	@Test
	public void lanTakesTheLocalIpOnPort6666AndWanTheRemoteIpOnTheSavedPort() throws Exception {
		// The account starts on WAN with port 6667 while gateways listen on both ports; at first
		// only the WAN one may be asked, then after the switch to LAN only the LAN one.
		SharedPreferences prefs = account("home", "wan", 6667);
		KnxGateway lan = startGateway(6666);
		KnxGateway wan = new KnxGateway(6667, USER, PASSWORD, PROJECT, SCENES);
		try {
			waitForStopSelf(download("home"));
			assertTrue(wan.received.contains("GETSCENE"));
			assertTrue(lan.received.isEmpty());
			prefs.edit().putBoolean("wan", false).putBoolean("lan", true).commit();
			int wanReceived = wan.received.size();
			waitForStopSelf(download("home"));
			assertTrue(lan.received.contains("GETSCENE"));
			// The WAN gateway's count is unchanged, so the second download did not reach it.
			assertEquals(wanReceived, wan.received.size());
		} finally {
			wan.close();
		}
	}

	@Test
	public void withNoGatewayTheDownloadEndsWithNothingWrittenAndTheAppGoesOn() throws Exception {
		account("home", "lan", 6666);
		ProjectFileService service = download("home");
		// the system does not start a finished download again with no intent
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent().putExtra("data", "home"), 0, 2));
		// With nothing listening the service still stops; the dialog must close and no project
		// file may be written.
		waitForStopSelf(service);
		assertFalse(SettingsActivity.pd.isShowing());
		assertFalse(new File(Utils.smartHomePath, "home.knx").exists());
		// The settings screen must still work afterwards: the WAN tap is saved.
		settings.findViewById(R.id.btn_wan_service).performClick();
		assertTrue(app.getSharedPreferences("home", 0).getBoolean("wan", false));
	}
}

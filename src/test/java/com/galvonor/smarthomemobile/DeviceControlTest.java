/*
 * Runs MainActivity against a test gateway on port 6666 and checks LANService traffic both ways:
 * the message each control sends, how answers pushed by the gateway change the rows, the status
 * sent on connect, scene taps, and pushed project and scene files. Each test calls connect first,
 * which waits until the gateway has seen CONNECTED and the connection button is selected, so taps
 * never go out before the link is up.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvonor.Service.LANService;
import com.galvonor.model.Scene;
import com.galvonor.operations.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Commands and live status between the main screen and the gateway, through LANService. */
public class DeviceControlTest extends SmartHomeFixture {

	private ActivityController<MainActivity> main;

	/**
	 * withProject chooses whether a project is installed before the screen opens; the gateway is
	 * only started when none exists yet, so a test may start it first.
	 */
	private void connect(boolean withProject) throws Exception {
		account("home", "lan", 6666);
		if (withProject) {
			installProject("home");
		}
		if (gateway == null) {
			startGateway(6666);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup();
		startService(LANService.class);
		waitFor(() -> gateway.received.contains("CONNECTED"));
		// the connection button shows that the gateway's STATUS answer has come
		waitFor(main.get().findViewById(R.id.btnConnected)::isSelected);
		// one connection stays open, though onCreate starts two connection tasks
		assertEquals(1, gateway.clients.size());
	}

	/**
	 * Finds a view inside the row of the named device in the room list.
	 */
	private static <T extends View> T view(String device, int id) {
		return row(device).findViewById(id);
	}

	/**
	 * The received count is taken before the tap so that only messages after it are searched, and
	 * a frame sent by an earlier step cannot satisfy the wait.
	 */
	private void sends(View control, String message) throws InterruptedException {
		int before = gateway.received.size();
		control.performClick();
		waitFor(() -> gateway.received.subList(before, gateway.received.size()).contains(message));
	}

	/**
	 * Gives the resource id that the image view's drawable was made from, so the shown state can
	 * be compared with a drawable resource.
	 */
	private int shownImage(String device, int id) {
		return shadowOf(((ImageView) view(device, id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachControlSendsItsFrame() throws Exception {
		connect(true);
		// Each row names a device, the control to tap and the exact message the gateway must then
		// receive; most are hex frames, some are plain commands with @-separated fields.
		Object[][] taps = {
				{ "Ceiling Light", R.id.img_onoff_light, "aaaa08010000000201" },
				{ "Ceiling Light", R.id.imgRefresh, "aaaa08000500000100" },
				{ "Dimmer", R.id.imgRegulableLight_on, "aaaa08010000030101" },
				{ "Dimmer", R.id.imgRegulableLight_off, "aaaa08010700030300" },
				{ "Blind", R.id.img_up_blind, "aaaa08010000020200" },
				{ "Blind", R.id.img_stop_blind, "aaaa08010000020300" },
				{ "Blind", R.id.img_down_blind, "aaaa08010000020101" },
				{ "Climate", R.id.imgACAuto, "aaaa08010000010201" },
				{ "Climate", R.id.imgACHeatPlus, "aaaa08010000010203" },
				{ "Climate", R.id.imgACCool, "aaaa08010000010200" },
				{ "Climate", R.id.imgACFan, "aaaa08010000010202" },
				{ "Climate", R.id.imgACDry, "aaaa08010000010204" },
				{ "Audio", R.id.imgChannel3, "aaaa08010700040003" },
				{ "Audio", R.id.imgVolumeMore, "aaaa08010000040201" },
				{ "Audio", R.id.imgVolumeMute, "aaaa08010000040200" },
				{ "Socket", R.id.imgDevice, "aaaa08010000050101" },
				{ "Party", R.id.img_zero, "aaaa08010001000100" },
				{ "Party", R.id.img_one, "aaaa08010001000001" },
				{ "Mood", R.id.imgDevice, "aaaa08010701000205" },
				{ "Heating", R.id.btn_up, "aaaa0901080101010cc9" },
				{ "Set Point", R.id.btn_down, "aaaa0901080101030c7e" },
				{ "Thermostat", R.id.btn_up, "VDCTHERMOSTATSETVALUE@aaaa0901080101060cc9" },
				{ "Floor", R.id.imgRefresh, "VDCTHERMOSTATSETSTATUS@aaaa0900070101050000" },
				{ "Elevator", R.id.imgDevice, "OUTPUTELEVATOR@20" },
				{ "Garden Pump", R.id.imgDevice, "OUTPUTGENERIC@22@1" },
				{ "Garden Pump", R.id.imgRefresh, "OUTPUTGENERICSTATUS" } };
		for (Object[] tap : taps) {
			sends(view((String) tap[0], (int) tap[1]), (String) tap[2]);
		}
		// the volume buttons move the slider, which sends the volume; the dimmer's slider sends its level scaled to 250
		assertTrue(gateway.received.contains("aaaa08010700040164"));
		// Setting the progress sends nothing by itself; the frame goes out when
		// onStopTrackingTouch runs, as at the end of a drag, and 40 percent of 250 is 100, hex 64.
		SeekBar slider = view("Dimmer", R.id.seekBar_Regulable_Light);
		slider.setProgress(40);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		waitFor(() -> gateway.received.contains("aaaa08010700030364"));
	}

	@Test
	public void gatewayAnswersUpdateTheViews() throws Exception {
		connect(true);
		// A tap disables the row's layout until the gateway answers; the pushed status enables it
		// again and shows the on image.
		sends(view("Ceiling Light", R.id.img_onoff_light), "aaaa08010000000201");
		assertFalse(view("Ceiling Light", R.id.llayout).isEnabled());
		gateway.push("aaaa08010000000101");
		waitFor(() -> view("Ceiling Light", R.id.llayout).isEnabled());
		assertEquals(R.drawable.onlight, shownImage("Ceiling Light", R.id.img_onoff_light));
		// Each entry is a pushed frame, the device row it targets and the exact text the row must
		// then show; units and spacing differ by row kind.
		String[][] answers = {
				{ "aaaa0801070003027d", "Dimmer", "% 50" },
				{ "aaaa0801080101040cc9", "Temperature", "24.5" },
				{ "aaaa0801080101000cc9", "Heating", "24.5°C" },
				{ "aaaa0801080101020c7e", "Set Point", "23.0°C" },
				{ "aaaa0801080007020cc9", "Outdoor", "24.5 °C" },
				{ "aaaa0801080101050cc9", "Floor", "24.5 °C" },
				{ "aaaa0801080101060c7e", "Thermostat", "23.0°C" },
				{ "aaaa0801070007003c", "Humidity", "60 %" },
				{ "aaaa08010800070101f4", "Air Quality", "500 ppm" } };
		for (String[] answer : answers) {
			gateway.push(answer[0]);
			// shown reads whichever value view the row has, so one check works for every row kind.
			waitFor(() -> answer[2].equals(shown(row(answer[1]))));
		}
		// The dimmer's answer also moves its slider to the level shown, 50.
		assertEquals(50, ((SeekBar) view("Dimmer", R.id.seekBar_Regulable_Light)).getProgress());

		// Audio answers move the volume slider and change the image of the chosen channel.
		gateway.push("aaaa08010700040332");
		waitFor(() -> ((SeekBar) view("Audio", R.id.seekBarDevice)).getProgress() == 50);
		gateway.push("aaaa08010700040402");
		waitFor(() -> shownImage("Audio", R.id.imgChannel2) == R.drawable.audiopressed2);
		// A plain-text answer also updates the generic output row.
		gateway.push("OUTPUTGENERIC@22@0");
		waitFor(() -> shownImage("Garden Pump", R.id.imgDevice) == R.drawable.onoffgenericpressed);
		// the answer to an air-conditioning mode enables its panel again
		sends(view("Climate", R.id.imgACCool), "aaaa08010000010200");
		assertFalse(view("Climate", R.id.llayout).isEnabled());
		waitFor(() -> view("Climate", R.id.llayout).isEnabled());
		// a tap on the mode that is on turns it off in the view alone, and leaves the panel enabled
		view("Climate", R.id.imgACCool).performClick();
		assertTrue(view("Climate", R.id.llayout).isEnabled());

		// an address that no device has, or a line cut short, leaves the light on; the humidity frame read with them still counts
		gateway.push("aaaa08010000000900\naaaa0801000\naaaa08010700070032");
		// Waiting for the humidity change ensures all three pushed lines were handled before the
		// light's tag is checked.
		waitFor(() -> "50 %".equals(shown(row("Humidity"))));
		assertEquals("opened", view("Ceiling Light", R.id.img_onoff_light).getTag());
	}

	/** The value text that a row shows. */
	private static String shown(View row) {
		// The value views are tried in this order and the first one present is read; a row with
		// none gives null.
		for (int id : new int[] { R.id.percentage, R.id.txtDigitalTermometer, R.id.txt_temperature_set }) {
			if (row.findViewById(id) != null) {
				return ((TextView) row.findViewById(id)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void statusListOnConnectUpdatesTheViewsAndTheConnectButtonConnectsAgain() throws Exception {
		startGateway(6666);
		// A separate socket first sends a status frame prefixed with the credentials; after
		// connect the light must already show opened, so that status reaches the app when it
		// connects.
		try (Socket bus = new Socket("127.0.0.1", 6666)) {
			OutputStream out = bus.getOutputStream();
			out.write((USER + "@" + PASSWORD + "_aaaa08010000000101").getBytes());
			waitFor(() -> gateway.received.size() == 1);
		}
		connect(true);
		assertEquals("opened", view("Ceiling Light", R.id.img_onoff_light).getTag());
		// Earlier CONNECTED messages are counted so that only a new one, after the button tap and
		// a fresh service start, ends the wait.
		int connected = Collections.frequency(gateway.received, "CONNECTED");
		main.get().findViewById(R.id.btnConnected).performClick();
		startService(LANService.class);
		waitFor(() -> Collections.frequency(gateway.received, "CONNECTED") > connected);
	}

	@Test
	public void tappingASceneSendsItsScenarioAndTellsTheAdaptersListener() throws Exception {
		connect(false);
		List<Scene> tapped = new ArrayList<>();
		// The listener set on the adapter must get the tapped scene, besides the gateway getting
		// its SCENARIO message.
		main.get().sceneAdapter.setOnItemClickListener((view, scene) -> tapped.add(scene));
		ViewGroup scenes = main.get().findViewById(R.id.lvScene);
		// The third child is the Night scene; tapping it must send SCENARIONight and leave the row
		// selected.
		sends(scenes.getChildAt(2), "SCENARIONight");
		assertTrue(scenes.getChildAt(2).isSelected());
		assertEquals("Night", tapped.get(0).getName());
	}

	@Test
	public void pushedProjectAndScenesAreSavedForTheCurrentAccount() throws Exception {
		connect(false);
		// a project longer than one read comes whole
		StringBuilder project = new StringBuilder(read(PROJECT).replace("@99_Favs_parking_\n", ""));
		while (project.length() < 12000) {
			project.append("$21_Lamp_1_0:1=0:2\n");
		}
		gateway.push(project.append("@99_Favs_parking_\n").toString());
		waitFor(() -> read(Utils.smartHomePath + "/home.knx").equals(project.toString()));
		// Pushing knx must leave the saved project equal to the PROJECT file, fully replacing the
		// longer padded one; pushing scenes must do the same for the scene file.
		gateway.push("knx");
		waitFor(() -> read(Utils.smartHomePath + "/home.knx").equals(read(PROJECT)));
		gateway.push("scenes");
		waitFor(() -> read(Utils.sceneFilePath).equals(read(SCENES)));
		// After a pause and resume, the screen must list the two rooms of the saved project.
		main.pause().resume();
		assertEquals(2, ((ViewGroup) main.get().findViewById(R.id.lvRoom)).getChildCount());
	}
}

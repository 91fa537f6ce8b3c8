/*
 * Checks the air-conditioner remote: the frame each button broadcasts to the MCU, the IR message
 * it sends to the gateway, how the temperature and fan levels are kept and restored, and the learn
 * frame. MCU frames are read back from the broadcasts the app sent.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvonor.Service.AirConditionerService;
import com.galvonor.ircontroller.AirconditionerControlActivity;
import com.galvonor.ircontroller.Infrared;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The air-conditioner infrared remote. */
public class AirConditionerTest extends SmartHomeFixture {

	/**
	 * Scans the broadcasts from newest to oldest so the latest DIGITAL_THERMOMETER frame is
	 * returned; null when none was sent.
	 */
	private byte[] lastMcuFrame() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if ("com.android.hklt.DIGITAL_THERMOMETER".equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i).getByteArrayExtra("sendbuf");
			}
		}
		return null;
	}

	private static AirconditionerControlActivity open() {
		return Robolectric.buildActivity(AirconditionerControlActivity.class).setup().get();
	}

	@Test
	public void eachButtonSendsItsCodeToTheMcuAndToTheGateway() throws Exception {
		account("home", "lan", 6666);
		installProject("home");
		startGateway(6666);
		Robolectric.buildActivity(MainActivity.class).setup();
		row("Air Conditioner").performClick();
		Intent remote = shadowOf(app).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(AirconditionerControlActivity.class, remote).setup().get();
		startService(AirConditionerService.class);

		// Each pair is a button and the code it must send; the frame is 134, the code and their
		// XOR, so code 4 gives 134, 4, 130.
		int[][] buttons = { { R.id.btnTurnOn, 1 }, { R.id.btnTurnOff, 2 }, { R.id.btnCool, 4 }, { R.id.btnHeat, 3 },
				{ R.id.btnFanDegreeUp, 6 }, { R.id.btnFanDegreeDown, 5 }, { R.id.btnTempUp, 17 }, { R.id.btnTempDown, 16 } };
		for (int[] button : buttons) {
			activity.findViewById(button[0]).performClick();
			assertArrayEquals(new byte[] { (byte) 134, (byte) button[1], (byte) (134 ^ button[1]) }, lastMcuFrame());
			// The gateway must also receive "IR" followed by the code, for example IR17 for
			// temperature up.
			waitFor(() -> gateway.received.contains("IR" + button[1]));
		}
		// Heat was tapped after Cool, so only Heat stays selected.
		assertTrue(activity.findViewById(R.id.btnHeat).isSelected());
		assertFalse(activity.findViewById(R.id.btnCool).isSelected());
		// one connection stays open, though onCreate starts two connection tasks
		assertEquals(1, gateway.clients.size());
	}

	@Test
	public void levelsStayInRangeAndComeBackWhenTheRemoteOpensAgain() {
		Activity remote = open();
		TextView temperature = remote.findViewById(R.id.txtTemp);
		// One press down shows 18 ℃; fourteen presses up from 18 would reach 32 without a limit,
		// yet 30 ℃ shows.
		remote.findViewById(R.id.btnTempDown).performClick();
		assertEquals("18 ℃", temperature.getText().toString());
		for (int i = 0; i < 14; i++) {
			remote.findViewById(R.id.btnTempUp).performClick();
		}
		assertEquals("30 ℃", temperature.getText().toString());
		remote.findViewById(R.id.btnTempDown).performClick();
		for (int i = 0; i < 5; i++) {
			remote.findViewById(R.id.btnFanDegreeUp).performClick();
		}
		remote.findViewById(R.id.btnFanDegreeDown).performClick();

		// A new remote instance must restore 29 ℃ and three of the four fan bars from what the
		// earlier one saved.
		remote = open();
		assertEquals("29 ℃", ((TextView) remote.findViewById(R.id.txtTemp)).getText().toString());
		int[] fans = { R.id.fan1, R.id.fan2, R.id.fan3, R.id.fan4 };
		int[] shown = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], remote.findViewById(fans[i]).getVisibility());
		}
		// Four presses down from three bars hide the first bar too.
		for (int i = 0; i < 4; i++) {
			remote.findViewById(R.id.btnFanDegreeDown).performClick();
		}
		assertEquals(View.INVISIBLE, remote.findViewById(R.id.fan1).getVisibility());
	}

	@Test
	public void learnSendsTheLearnFrame() {
		// The learn frame uses 136 in place of 134 with the same XOR check byte, and 136 ^ 5 is
		// 141.
		Infrared.learnCmdToMcu(app, 5);
		assertArrayEquals(new byte[] { (byte) 136, 5, (byte) (136 ^ 5) }, lastMcuFrame());
	}
}

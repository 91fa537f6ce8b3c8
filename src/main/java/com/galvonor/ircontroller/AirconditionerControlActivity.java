/*
 * Air conditioner remote screen. Each button sends one command code along two paths: a byte frame
 * through Infrared.sendCmdToMcu, and an "IR"+code string broadcast through sendIRData. Temperature
 * and fan speed are kept as indices into the Address arrays. setTemp and setFanDegree save these
 * indices to the default shared preferences, and onCreate restores them, so the display survives a
 * restart. onCreate also restarts AirConditionerService when the current account's "lan" or "wan"
 * flag is set.
 */
package com.galvonor.ircontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonor.Service.AirConditionerService;
import com.galvonor.smarthomemobile.R;

public class AirconditionerControlActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Preference key for fanDegreeLevel. The stored value is an index from 0 to 4 into
	 * Address.AIRCONDITIONER_FANDEGREE.
	 */
	static final String FANDEGREE_LEVEL = "aircondition_fandegree_level";
	static final String TEMP_LEVEL = "aircondition_temp_level";
	ImageView fan1;
	ImageView fan2;
	ImageView fan3;
	ImageView fan4;
	/**
	 * Index into Address.AIRCONDITIONER_TEMP, which onClick keeps between 0 and 12. It is shown as
	 * tempLevel + 18 degrees.
	 */
	int tempLevel;
	int fanDegreeLevel;
	TextView txtTemp;
	Button btnHeat;
	Button btnCool;
	SharedPreferences mSharedPreferences;
	// --------------read sharepreferences-----------
	SharedPreferences pref_account_name;
	/**
	 * Preferences file named after the stored account name. It holds the "wan" and "lan" flags
	 * read in onCreate.
	 */
	SharedPreferences prefs;
	Boolean service_wan;
	Boolean service_lan;
	Intent intent_lanservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.klima);
		txtTemp = (TextView) findViewById(R.id.txtTemp);
		findViewById(R.id.btnTurnOn).setOnClickListener(this);
		findViewById(R.id.btnTurnOff).setOnClickListener(this);
		findViewById(R.id.btnCool).setOnClickListener(this);
		findViewById(R.id.btnHeat).setOnClickListener(this);
		findViewById(R.id.btnFanDegreeUp).setOnClickListener(this);
		findViewById(R.id.btnFanDegreeDown).setOnClickListener(this);
		findViewById(R.id.btnTempUp).setOnClickListener(this);
		findViewById(R.id.btnTempDown).setOnClickListener(this);
		fan1 = (ImageView) findViewById(R.id.fan1);
		fan2 = (ImageView) findViewById(R.id.fan2);
		fan3 = (ImageView) findViewById(R.id.fan3);
		fan4 = (ImageView) findViewById(R.id.fan4);
		btnHeat = (Button) findViewById(R.id.btnHeat);
		btnCool = (Button) findViewById(R.id.btnCool);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(AirconditionerControlActivity.this);
		// Both levels default to 0 on first launch. The onClick bounds keep any value this
		// activity saves inside the array ranges.
		tempLevel = mSharedPreferences.getInt(TEMP_LEVEL, 0);
		fanDegreeLevel = mSharedPreferences.getInt(FANDEGREE_LEVEL, 0);
		// Draws the restored levels. It also writes the same values straight back to preferences.
		setTemp();
		setFanDegree();
		// -------------------------service setting-----------------------
		pref_account_name = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		String account_name = pref_account_name.getString("account_name", "");
		prefs = getSharedPreferences(account_name, MODE_PRIVATE);
		service_wan = prefs.getBoolean("wan", false);
		service_lan = prefs.getBoolean("lan", false);
		intent_lanservice = new Intent(getApplicationContext(),
				AirConditionerService.class);
		// Stopping before starting gives the service a fresh start instead of only a new start
		// request to a running instance. If both flags are set, the restart happens twice.
		if (service_lan == true) {
			if (intent_lanservice != null) {
				stopService(intent_lanservice);
				startService(intent_lanservice);
			}

		}
		if (service_wan == true) {
			if (intent_lanservice != null) {
				stopService(intent_lanservice);
				startService(intent_lanservice);

			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every sending case does the same two things: a local MCU broadcast first, then the
		// "LanSender" broadcast carrying the same code.
		case R.id.btnTurnOn: // transmit ir-signal
			Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
					Address.AIRCONDITIONER_ON);
			sendIRData("IR" + Address.AIRCONDITIONER_ON);
			break;
		case R.id.btnTurnOff: // transmit ir-signal
			Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
					Address.AIRCONDITIONER_OFF);
			sendIRData("IR" + Address.AIRCONDITIONER_OFF);
			break;
		case R.id.btnHeat: // transmit ir-signal
			// Heat and cool are exclusive, so selecting one clears the other's selected state.
			btnHeat.setSelected(true);
			btnCool.setSelected(false);
			Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
					Address.AIRCONDITIONER_HEAT);
			sendIRData("IR" + Address.AIRCONDITIONER_HEAT);
			break;
		case R.id.btnCool: // transmit ir-signal
			btnHeat.setSelected(false);
			btnCool.setSelected(true);
			Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
					Address.AIRCONDITIONER_COOL);
			sendIRData("IR" + Address.AIRCONDITIONER_COOL);
			break;
		case R.id.btnFanDegreeUp: // transmit ir-signal
			// The bound 4 is the last index of AIRCONDITIONER_FANDEGREE. The level is incremented
			// before sending, so the code sent is for the new level; for example, going from 2 to
			// 3 sends FANDEGREE[3], which is 8. At 4 the press does nothing and sends nothing.
			if (fanDegreeLevel < 4) {
				fanDegreeLevel++;
				Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
						Address.AIRCONDITIONER_FANDEGREE[fanDegreeLevel]);
				sendIRData("IR"
						+ Address.AIRCONDITIONER_FANDEGREE[fanDegreeLevel]);
				setFanDegree();
			}
			break;
		case R.id.btnFanDegreeDown: // transmit ir-signal
			// At level 0 the press is ignored, so the index never goes negative.
			if (fanDegreeLevel > 0) {
				fanDegreeLevel--;
				Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
						Address.AIRCONDITIONER_FANDEGREE[fanDegreeLevel]);
				sendIRData("IR"
						+ Address.AIRCONDITIONER_FANDEGREE[fanDegreeLevel]);
				setFanDegree();
			}
			break;
		case R.id.btnTempUp: // transmit ir-signal
			// The bound 12 is the last index of the 13 temperature codes. For example, going from
			// 7 to 8 sends TEMP[8], which is 24, and shows "26 ℃".
			if (tempLevel < 12) {
				tempLevel++;
				Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
						Address.AIRCONDITIONER_TEMP[tempLevel]);
				sendIRData("IR" + Address.AIRCONDITIONER_TEMP[tempLevel]);
				setTemp();
			}
			break;
		case R.id.btnTempDown: // transmit ir-signal
			// At 0 the label stays at 18 ℃ and no code is sent.
			if (tempLevel > 0) {
				tempLevel--;
				Infrared.sendCmdToMcu(AirconditionerControlActivity.this,
						Address.AIRCONDITIONER_TEMP[tempLevel]);
				sendIRData("IR" + Address.AIRCONDITIONER_TEMP[tempLevel]);
				setTemp();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The label is tempLevel + 18, so indices 0 to 12 show 18 ℃ to 30 ℃. commit writes the index
	 * to preferences synchronously.
	 */
	public void setTemp() {
		txtTemp.setText(String.valueOf(tempLevel + 18) + " ℃");
		mSharedPreferences.edit().putInt(TEMP_LEVEL, tempLevel).commit();
	}

	/**
	 * Saves the level, then makes the first fanDegreeLevel of the four fan icons visible. Level 0
	 * hides all four. A value outside 0 to 4 leaves the icons as they were.
	 */
	public void setFanDegree() {
		mSharedPreferences.edit().putInt(FANDEGREE_LEVEL, fanDegreeLevel)
				.commit();
		if (fanDegreeLevel == 0) {
			fan1.setVisibility(View.INVISIBLE);
			fan2.setVisibility(View.INVISIBLE);
			fan3.setVisibility(View.INVISIBLE);
			fan4.setVisibility(View.INVISIBLE);
		} else if (fanDegreeLevel == 1) {
			fan1.setVisibility(View.VISIBLE);
			fan2.setVisibility(View.INVISIBLE);
			fan3.setVisibility(View.INVISIBLE);
			fan4.setVisibility(View.INVISIBLE);
		} else if (fanDegreeLevel == 2) {
			fan1.setVisibility(View.VISIBLE);
			fan2.setVisibility(View.VISIBLE);
			fan3.setVisibility(View.INVISIBLE);
			fan4.setVisibility(View.INVISIBLE);
		} else if (fanDegreeLevel == 3) {
			fan1.setVisibility(View.VISIBLE);
			fan2.setVisibility(View.VISIBLE);
			fan3.setVisibility(View.VISIBLE);
			fan4.setVisibility(View.INVISIBLE);
		} else if (fanDegreeLevel == 4) {
			fan1.setVisibility(View.VISIBLE);
			fan2.setVisibility(View.VISIBLE);
			fan3.setVisibility(View.VISIBLE);
			fan4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Broadcasts with action "LanSender" and an extra "data" such as "IR4" for the cool command.
	 * Only receivers registered for that action get it.
	 */
	public void sendIRData(String data) {
		Intent i = new Intent();
		i.setAction("LanSender");
		i.putExtra("data", data);
		sendBroadcast(i);
	}
}

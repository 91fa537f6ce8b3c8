package com.galvonor.smarthomemobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Gateway address and credentials of the account named by the "data" extra, kept in that
 * account's preferences under the keys that the services read.
 */
public class ConnectionSettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * KEYS, DEFAULTS and FIELDS are parallel: index i of each belongs to one setting, so they must
	 * keep the same length and order.
	 */
	private static final String[] KEYS = { "local_ip", "remote_ip", "port", "username", "password" };
	/** The port that the services take when none is saved; the other fields start empty. */
	private static final String[] DEFAULTS = { "", "", "6666", "", "" };
	private static final int[] FIELDS = { R.id.edtLocalIp, R.id.edtRemoteIp, R.id.edtPort, R.id.edtUsername, R.id.edtPassword };

	SharedPreferences pref_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_settings);
		String accountName = getIntent().getStringExtra("data");
		pref_account = getSharedPreferences(accountName, MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(pref_account.getString(KEYS[i], DEFAULTS[i]));
		}
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = pref_account.edit();
		for (int i = 0; i < KEYS.length; i++) {
			// Values are saved trimmed; an empty field stores an empty string instead of removing
			// the key, so this screen then shows it empty, not the default.
			editor.putString(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
		}
		// commit writes before returning, so the values are stored when finish closes the screen.
		editor.commit();
		finish();
	}
}

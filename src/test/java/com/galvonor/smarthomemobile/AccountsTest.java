/*
 * Drives the account flow under Robolectric: launching with no current account, adding and picking
 * accounts, and the per-account settings screens. Results are read back through fresh activity
 * instances or the shared preferences, so the checks cover what was saved and not just what one
 * screen held. Started activities come from the application shadow's queue in start order.
 */
package com.galvonor.smarthomemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start, accounts, an account's settings and its connection settings. */
public class AccountsTest extends SmartHomeFixture {

	@Test
	public void launchWithNoAccountOpensTheAccountsScreen() {
		// The launcher intent starts MainActivity as the system would; with no account saved, it
		// must finish, open AccountActivity and show the account_not_found toast.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.account_not_found)));
	}

	@Test
	public void addedAccountsAreListedAndTheTappedOneBecomesCurrent() {
		AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
		EditText name = accounts.findViewById(R.id.edtAccountName);
		// The blank entry trims to empty and is rejected, so only two accounts get saved.
		for (String account : new String[] { " ", "office", "home" }) {
			name.setText(account);
			accounts.findViewById(R.id.btnAddAccount).performClick();
		}
		// A second instance reads the preferences again, and sorting puts "home" at position 0,
		// before "office".
		accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = accounts.findViewById(R.id.lvAccounts);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("home", list.getAdapter().getItem(0));

		// getView builds a fresh row whose details icon sends the accounts broadcast; idling the
		// main looper delivers it to the receiver, which starts SettingsActivity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgDetails).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("home", settings.getStringExtra("data"));

		// Position 1 is "office" after sorting; the tap must commit it as account_name, finish
		// this screen and start a MainActivity that now stays open.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("office", app.getSharedPreferences("ACCOUNT", 0).getString("account_name", ""));
		assertTrue(accounts.isFinishing());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
	}

	@Test
	public void lanOrWanIsKeptPerAccountAndConnectionSettingsAreSaved() {
		Intent home = new Intent(app, SettingsActivity.class).putExtra("data", "home");
		// Tapping WAN on one instance and opening another checks that the choice is stored in the
		// account's own preferences, not just shown.
		Robolectric.buildActivity(SettingsActivity.class, home).setup().get().findViewById(R.id.btn_wan_service).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, home).setup().get();
		assertTrue(settings.findViewById(R.id.btn_wan_service).isSelected());
		assertFalse(settings.findViewById(R.id.btn_lan_service).isSelected());
		// After the LAN tap, lan must be true and wan false, so one choice replaces the other.
		settings.findViewById(R.id.btn_lan_service).performClick();
		SharedPreferences prefs = app.getSharedPreferences("home", 0);
		assertTrue(prefs.getBoolean("lan", false));
		assertFalse(prefs.getBoolean("wan", true));
		Intent office = new Intent(app, SettingsActivity.class).putExtra("data", "office");
		// Another account starts with its own flags, so nothing chosen for "home" shows there.
		assertFalse(Robolectric.buildActivity(SettingsActivity.class, office).setup().get().findViewById(R.id.btn_lan_service).isSelected());
		// opened with no account, the screen takes a tap and closes
		ActivityController<SettingsActivity> noAccount = Robolectric.buildActivity(SettingsActivity.class).setup();
		noAccount.get().findViewById(R.id.btn_lan_service).performClick();
		// Taking the no-account instance through pause, stop and destroy must end without an
		// exception.
		noAccount.pause().stop().destroy();

		// The connection screen must receive the same account name as its data extra.
		settings.findViewById(R.id.btnConnectionSettings).performClick();
		Intent connection = shadowOf(app).getNextStartedActivity();
		assertEquals("home", connection.getStringExtra("data"));
		int[] fields = { R.id.edtLocalIp, R.id.edtRemoteIp, R.id.edtPort, R.id.edtUsername, R.id.edtPassword };
		String[] keys = { "local_ip", "remote_ip", "port", "username", "password" };
		String[] values = { "127.0.0.1", "127.0.0.2", "7000", "tester", "secret" };
		ConnectionSettingsActivity editor = Robolectric.buildActivity(ConnectionSettingsActivity.class, connection).setup().get();
		for (int i = 0; i < fields.length; i++) {
			((EditText) editor.findViewById(fields[i])).setText(values[i]);
		}
		editor.findViewById(R.id.btnSave).performClick();
		// After saving, each value must be in the preferences and also be loaded back into the
		// fields of a new screen.
		editor = Robolectric.buildActivity(ConnectionSettingsActivity.class, connection).setup().get();
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], prefs.getString(keys[i], null));
			assertEquals(values[i], ((EditText) editor.findViewById(fields[i])).getText().toString());
		}
	}
}

/*
 * Reads the saved account set into a sorted list that backs the adapter, appends names typed into
 * the field, and hands off to MainActivity or SettingsActivity. The list and the stored set are
 * kept in step: each add rewrites the whole set from the list.
 */
package com.galvonor.smarthomemobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galvonor.adapter.AccountListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the accounts, kept as a string set under "accounts" in the ACCOUNT preferences; a tapped
 * account becomes the current one (account_name) and the main screen opens for it.
 */
public class AccountActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	SharedPreferences pref_account_name;
	ArrayList<String> mAccountList = new ArrayList<String>();
	AccountListAdapter mAdapter;
	EditText edtAccountName;
	AccountsReceiver accounts_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		pref_account_name = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		edtAccountName = (EditText) findViewById(R.id.edtAccountName);
		findViewById(R.id.btnAddAccount).setOnClickListener(this);

		// A set has no order, so the list is sorted here and again after each add to keep the
		// listing alphabetical.
		mAccountList.addAll(pref_account_name.getStringSet("accounts", new HashSet<String>()));
		Collections.sort(mAccountList);
		mAdapter = new AccountListAdapter(this, mAccountList);
		// indexOf gives -1 when account_name is empty or names an account that is not listed, so
		// no row is marked.
		mAdapter.setSelectedPosition(mAccountList.indexOf(pref_account_name.getString("account_name", "")));
		ListView lvAccounts = (ListView) findViewById(R.id.lvAccounts);
		lvAccounts.setAdapter(mAdapter);
		lvAccounts.setOnItemClickListener(this);

		// The details icon of a row broadcasts "accounts" with the account's name.
		accounts_receiver = new AccountsReceiver();
		registerReceiver(accounts_receiver, new IntentFilter("accounts"));
	}

	@Override
	public void onClick(View v) {
		String name = edtAccountName.getText().toString().trim();
		// Input that is blank or only whitespace trims to empty and is ignored, as is a name
		// already listed, so this path adds no duplicates.
		if (name.length() == 0 || mAccountList.contains(name)) {
			return;
		}
		mAccountList.add(name);
		Collections.sort(mAccountList);
		// A new HashSet built from the list is stored rather than the one getStringSet returned,
		// and commit writes it before the field is cleared.
		pref_account_name.edit().putStringSet("accounts", new HashSet<String>(mAccountList)).commit();
		edtAccountName.setText("");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.setSelectedPosition(position);
		pref_account_name.edit().putString("account_name", mAccountList.get(position)).commit();
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP closes whatever sits above an existing MainActivity in the task, and finish
		// takes this screen off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(accounts_receiver);
	}

	/**
	 * Runs for each "accounts" broadcast while the screen is registered and opens SettingsActivity
	 * for the name carried in "data".
	 */
	public class AccountsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent settings = new Intent(AccountActivity.this, SettingsActivity.class);
			settings.putExtra("data", intent.getStringExtra("data"));
			startActivity(settings);
		}
	}
}

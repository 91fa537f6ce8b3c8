/*
 * Shows the settings screen for one account. The account name arrives as the "data" extra and also
 * names the SharedPreferences file that holds two "lan"/"wan" flags, which the two service buttons
 * set one at a time and show as their selected state. Other buttons open connection settings for
 * the same account, or start ProjectFileService to download while the static progress dialog is
 * shown. onCreate and onResume each report a screen view to the analytics tracker, and onStop
 * stops the file service if its intent was built.
 */
package com.galvonor.smarthomemobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvonor.Service.ProjectFileService;

public class SettingsActivity extends Activity implements View.OnClickListener {
	String accountName;
	SharedPreferences pref_account;
	TextView txtAccount;
	Intent file_service;
	AnalyticsApplication application;
	Tracker mTracker;
	/**
	 * Reachable through the class itself rather than an instance; it is replaced on every
	 * onCreate, so it holds the dialog of the latest instance.
	 */
	public static ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("SmartHome Ayarlar Ekranı");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		findViewById(R.id.btnConnectionSettings).setOnClickListener(this);
		findViewById(R.id.btnDownload).setOnClickListener(this);
		findViewById(R.id.btn_lan_service).setOnClickListener(this);
		findViewById(R.id.btn_wan_service).setOnClickListener(this);
		
		txtAccount = (TextView) findViewById(R.id.txtAccountName);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			accountName = bundle.getString("data");
			txtAccount.setText(accountName);
			// The preferences file is named after the account, so each account keeps its own
			// lan/wan choice.
			pref_account = getSharedPreferences(accountName, MODE_PRIVATE);
			// Both flags default to false, so when neither is stored, neither button is selected;
			// if both were true, the lan check runs last and wins.
			Boolean service_wan = pref_account.getBoolean("wan",false);
			Boolean service_lan = pref_account.getBoolean("lan",false);
			if (service_wan) {
				findViewById(R.id.btn_lan_service).setSelected(false);
				findViewById(R.id.btn_wan_service).setSelected(true);
			}
			if (service_lan) {
				findViewById(R.id.btn_lan_service).setSelected(true);
				findViewById(R.id.btn_wan_service).setSelected(false);
			}
			
			// Built here as well, so onStop can stop the service even if download was never
			// pressed.
			file_service = new Intent(this, ProjectFileService.class);
			file_service.putExtra("data", accountName);
		}
		pd = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lan_service:
			v.setSelected(true);
			findViewById(R.id.btn_wan_service).setSelected(false);
			// pref_account stays null when the activity starts without extras; then only the
			// button state changes and nothing is saved.
			if (pref_account != null) {
				// The other flag is cleared before this one is set, so afterwards only the pressed
				// service is true.
				pref_account.edit().putBoolean("wan",false).commit();
				pref_account.edit().putBoolean("lan",true).commit();
			}
			break;
		case R.id.btn_wan_service:
			v.setSelected(true);
			findViewById(R.id.btn_lan_service).setSelected(false);
			if (pref_account != null) {
				pref_account.edit().putBoolean("lan",false).commit();
				pref_account.edit().putBoolean("wan",true).commit();
			}
			break;
		case R.id.btnConnectionSettings:
			Intent i2 = new Intent(getApplicationContext(),
					ConnectionSettingsActivity.class);
			i2.putExtra("data", accountName);
			startActivity(i2);
			break;

		case R.id.btnDownload:
			// Rebuilt on each press, so it exists even without extras, though accountName is then
			// null.
			file_service = new Intent(this, ProjectFileService.class);
			file_service.putExtra("data", accountName);
			startService(file_service);
			pd.setMessage(SettingsActivity.this.getString(R.string.downloading));
			pd.setIndeterminate(false);
            pd.show();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("SmartHome Ayarlar Ekranı");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	  @Override 
	  protected void onStop(){
		 super.onStop();
		 // Null only when the activity started without extras and download was never pressed.
		 if (file_service != null) {
			 stopService(file_service);
		 }
	 }
	

}

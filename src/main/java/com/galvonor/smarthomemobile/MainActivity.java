/*
 * Builds the main smart-home screen: it reads the current account's house file, turns each room
 * into a scrolling page of device controls inside a ViewFlipper, and shows rooms and stored scenes
 * in two horizontal RecyclerViews. User actions are encoded as hex frames by prepareData or
 * prepareData2B, or as plain text commands, and handed to sendSerialData, which broadcasts them
 * inside the app. Replies arrive through the LAN and WAN broadcast receivers and are forwarded to
 * the main-thread handler. The handler matches them against the Address entries that setDevices
 * stored in mAddress, updating the matching views and re-enabling rows that were dimmed while a
 * command was pending. onResume rereads the account preferences, restarts the LAN service when LAN
 * or WAN is enabled and rebuilds every device page; onStop stops that service.
 */
package com.galvonor.smarthomemobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvonor.Service.LANService;
import com.galvonor.adapter.RoomListAdapter;
import com.galvonor.adapter.SceneListAdapter;
import com.galvonor.ircontroller.AirconditionerControlActivity;
import com.galvonor.model.Address;
import com.galvonor.model.Device;
import com.galvonor.model.House;
import com.galvonor.model.Room;
import com.galvonor.model.Scene;
import com.galvonor.operations.FileOperations;
import com.galvonor.operations.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements ColorPickerDialog.OnColorChangedListener, OnClickListener {

	/**
	 * Splits the fields of one house-file line and of one scene device entry; String.split treats
	 * it as a regular expression, in which an underscore matches literally.
	 */
	private static final String ATTRIBUTE_SEPERATOR = "_";
	/**
	 * Separates scene-file fields and the parts of OUTPUTGENERIC, VDCTHERMOSTATSETSTATUS and
	 * VDCTHERMOSTATSETVALUE messages; it is passed to split unescaped, where @ is an ordinary
	 * character.
	 */
	private static final String SCENE_SEPERATOR = "@";
	/**
	 * Separates device entries inside a scene's device field; because $ is an end-of-input anchor
	 * in regular expressions, getSceneFromTxt escapes it with a backslash before splitting.
	 */
	private static final String DEVICE_SEPERATOR = "$";

	/**
	 * Registered in onCreate and unregistered in onDestroy; the LAN and WAN receivers both forward
	 * their payloads to handler.
	 */
	TcpConnectionReceiverLAN tcp_lan;
	TcpConnectionReceiverWAN tcp_wan;
	AccountNameReceiver acc;

	Context _context;
	RecyclerView recyclerViewTop;
	RecyclerView recyclerViewBottom;
	RoomListAdapter mRoomListAdapter;
	SceneListAdapter sceneAdapter;
	/**
	 * Holds one ScrollView per room, appended by setDevices in the house file's room order, so
	 * child index i shows room i; it is public and static, so it can be reached without a
	 * reference to this activity, and onResume restores the shown child from
	 * RoomListAdapter._position.
	 */
	public static ViewFlipper deviceFlipper;
	Intent intent_lanservice;
	AnalyticsApplication application;
	Tracker mTracker;
	List<Scene> mSceneList;

	/**
	 * Recreated on every onResume; public and static, so it can be reached without an activity
	 * reference.
	 */
	public static ProgressDialog pDialog;
	/**
	 * Preferences file named after the current account; it holds the lan and wan flags and
	 * per-device state keyed by device address (the plain address for on/off state, the address
	 * plus dim or status for dimmers).
	 */
	SharedPreferences prefs;
	SharedPreferences prefsSocket;
	SharedPreferences settingsSharedPreferences;
	/**
	 * Boxed flags filled from prefs in onResume; onClick unboxes service_lan, which relies on
	 * onResume having run before any click, as the activity lifecycle ensures.
	 */
	Boolean service_lan;
	Boolean service_wan;
	SharedPreferences pref_account_name;
	int id = 0;
	Button connect;
	/**
	 * Status registry rebuilt by each setDevices call: one Address per readable device, two for an
	 * audio controller, each holding the frame or output number used for matching and the views to
	 * update; handler scans it from start to end for every incoming message.
	 */
	ArrayList<Address> mAddress;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when messages come from receivers or background threads, and it may touch views
	 * directly.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Bundle.getString with a default also returns the default when the stored value is
			// null, as when the WAN receiver forwards a missing extra, so the length check below
			// rejects it.
			String addressFromKnx = msg.getData().getString("comingData", "");

			Log.e("serial", addressFromKnx);

			// A prepareData frame is aaaa, two hex digits each for size, data type and data length
			// (characters 4 to 9), six address digits (10 to 15) and a data byte (16 to 17);
			// prepareData2B adds a second data byte at 18 to 19. Messages of 15 characters or
			// fewer are ignored, and a null mAddress means no house has been loaded yet.
			if (addressFromKnx.length() > 15 && mAddress != null) {

				// Every entry is checked, so one reply updates each registered Address with the
				// same group address, including the extra copies of the first entry that
				// setDevices inserts.
				for (int i = 0; i < mAddress.size(); i++) {

					// Matching uses only the six address digits, not size, type or length, so a
					// stored read or write frame matches any reply for the same group address.
					// Stored aaaa08000501042200 and incoming aaaa08000501042201 both give 010422.
					// Stored entries of 16 characters or fewer, such as the plain output numbers
					// of type 203, never pass this test.
					if (mAddress.get(i).getAddress().length() > 16
							&& addressFromKnx.substring(10, 16).equals(mAddress.get(i).getAddress().substring(10, 16))
							&& addressFromKnx.startsWith("aaaa")) {
						// Type 1: data byte 00 shows the off image and 01 the on image; the tag is
						// what the click listener reads to choose the next value to send, so it
						// must follow the reported state. Other values leave image and tag
						// unchanged but still re-enable the row.
						if (mAddress.get(i).getType() == 1) {

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();

							if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 0) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.offlight);
								mAddress.get(i).getImgDevice().setTag("closed");
								Log.e("kapalı", "kapalı");
							} else if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 1) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.onlight);
								mAddress.get(i).getImgDevice().setTag("opened");
								Log.e("açık", "açık");
							}

							// Undoes what a click did while waiting: full opacity, direct children
							// enabled again and the refresh icon hidden.
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 20) {
							// Type 20 updates only image and tag; its click listener never dims
							// the row, so there is nothing to restore.
							if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 0) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.onoffgeneric);
								mAddress.get(i).getImgDevice().setTag("closed");
							} else if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 1) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.onoffgenericpressed);
								mAddress.get(i).getImgDevice().setTag("opened");
							}
						}

						else if (mAddress.get(i).getType() == 2) {
							// Type 2 scales the device byte from 0 to 250 into a percentage with
							// integer division: 0xC8 = 200 gives 200 * 100 / 250 = 80. setProgress
							// also fires the seek bar's onProgressChanged, which writes the same
							// percentage text as the next lines.
							mAddress.get(i).getProgressDevice()
									.setProgress((hexStringToInteger(addressFromKnx.substring(16, 18)) * 100) / 250);
							LinearLayout ll = mAddress.get(i).getLinearLayout();
							TextView txtDevicePercentage = (TextView) ll.findViewById(R.id.percentage);
							txtDevicePercentage.setText("% " + String.valueOf(mAddress.get(i).getProgressDevice().getProgress()));

							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);

						}

						else if (mAddress.get(i).getType() == 101) {
							// Type 101 has two entries per controller, told apart by statusType.
							// Setting the volume bar here triggers its onProgressChanged with
							// fromUser false, which sends the value out again as a volume write.
							if (mAddress.get(i).getStatusType().equals("volume")) {
								mAddress.get(i).getProgressDevice().setProgress(hexStringToInteger(addressFromKnx.substring(16, 18)));
							}

							else if (mAddress.get(i).getStatusType().equals("channel")) {

								// The two hex digits are tested for the characters 1 to 4 in that
								// order, so the first digit found wins: 03 highlights channel 3,
								// while 12 would highlight channel 1. The image list holds
								// channels 1 to 4 in order, as built in setDevices.
								String channel_number = addressFromKnx.substring(16, 18);

								if (channel_number.contains("1")) {
									mAddress.get(i).getImgArrDevice().get(0).setImageResource(R.drawable.audiopressed1);
									mAddress.get(i).getImgArrDevice().get(1).setImageResource(R.drawable.audio2);
									mAddress.get(i).getImgArrDevice().get(2).setImageResource(R.drawable.audio3);
									mAddress.get(i).getImgArrDevice().get(3).setImageResource(R.drawable.audio4);
								}

								else if (channel_number.contains("2")) {
									mAddress.get(i).getImgArrDevice().get(0).setImageResource(R.drawable.audio1);
									mAddress.get(i).getImgArrDevice().get(1).setImageResource(R.drawable.audiopressed2);
									mAddress.get(i).getImgArrDevice().get(2).setImageResource(R.drawable.audio3);
									mAddress.get(i).getImgArrDevice().get(3).setImageResource(R.drawable.audio4);
								}

								else if (channel_number.contains("3")) {
									mAddress.get(i).getImgArrDevice().get(0).setImageResource(R.drawable.audio1);
									mAddress.get(i).getImgArrDevice().get(1).setImageResource(R.drawable.audio2);
									mAddress.get(i).getImgArrDevice().get(2).setImageResource(R.drawable.audiopressed3);
									mAddress.get(i).getImgArrDevice().get(3).setImageResource(R.drawable.audio4);
								}

								else if (channel_number.contains("4")) {
									mAddress.get(i).getImgArrDevice().get(0).setImageResource(R.drawable.audio1);
									mAddress.get(i).getImgArrDevice().get(1).setImageResource(R.drawable.audio2);
									mAddress.get(i).getImgArrDevice().get(2).setImageResource(R.drawable.audio3);
									mAddress.get(i).getImgArrDevice().get(3).setImageResource(R.drawable.audiopressed4);
								}
							}

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 200) {
							// Type 200 decodes the two data bytes with getTemp and shows the
							// float's own text, such as 21.0 °C.
							mAddress.get(i).getTxtDevice().setText(getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
									hexStringToInteger(addressFromKnx.substring(18, 20))) + " °C");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 9) {
							String temperature_set1 = "" + getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
									hexStringToInteger(addressFromKnx.substring(18, 20)));

							// Keeps one digit after the decimal point by cutting the float's text:
							// 21.25 becomes 21.2.
							String temperature = temperature_set1.substring(0, temperature_set1.indexOf(".") + 2);

							mAddress.get(i).getTxtDevice().setText(temperature);

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 10) {

							// Types 10, 46 and 201 show the decoded value followed by °C; their up
							// and down buttons parse that text back up to the ° sign, so this
							// format must stay readable by Float.parseFloat.
							String temperature_set = "" + getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
									hexStringToInteger(addressFromKnx.substring(18, 20)));

							mAddress.get(i).getTxtDevice().setText(temperature_set + "°C");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 46) {
							String temperature_set = "" + getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
									hexStringToInteger(addressFromKnx.substring(18, 20)));

							mAddress.get(i).getTxtDevice().setText(temperature_set + "°C");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 201) {
							String temperature_set = "" + getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
									hexStringToInteger(addressFromKnx.substring(18, 20)));

							mAddress.get(i).getTxtDevice().setText(temperature_set + "°C");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 47) {
							// Type 47 shows the first data byte as a whole-number percentage: 0x37
							// gives 55 %.
							mAddress.get(i).getTxtDevice().setText(hexStringToInteger(addressFromKnx.substring(16, 18)) + " %");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 37) {
							// Type 37 reads both data bytes as one 16-bit big-endian number: 01f4
							// gives 500 ppm.
							mAddress.get(i).getTxtDevice().setText(hexStringToInteger(addressFromKnx.substring(16, 20)) + " ppm");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 105) {
							// Type 105 shows the decoded 2-byte float with °C, as type 200 does.
							mAddress.get(i).getTxtDevice()
									.setText(getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
											hexStringToInteger(addressFromKnx.substring(18, 20))) + " °C");

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 7) {
							if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 0) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.scenedarkgray);
								mAddress.get(i).getImgDevice().setTag("closed");
							} else if (hexStringToInteger(addressFromKnx.substring(16, 18)) == 1) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.scenedarkgrayyellow);
								mAddress.get(i).getImgDevice().setTag("opened");
							}
						}

						else if (mAddress.get(i).getType() == 17) {
							// Type 17 only re-enables the row: the mode icons were already
							// switched when the user tapped, and the reported value is not read.
							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

						else if (mAddress.get(i).getType() == 200) {
							mAddress.get(i).getTxtDevice()
									.setText(getTemp(hexStringToInteger(addressFromKnx.substring(16, 18)),
											hexStringToInteger(addressFromKnx.substring(18, 20))) + " °C");
							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);
						}

					}

					// OUTPUTGENERIC replies are text rather than hex frames, so they bypass the
					// address test above: OUTPUTGENERIC@20@1 splits into OUTPUTGENERIC, 20 and 1
					// and matches a type 203 entry whose stored address is "20". The check runs
					// inside the loop, once per entry.
					if (addressFromKnx.startsWith("OUTPUTGENERIC")) {
						String[] arr = addressFromKnx.split(SCENE_SEPERATOR);
						if (mAddress.get(i).getType() == 203 && mAddress.get(i).getAddress().equals(arr[1])) {

							LinearLayout ll = mAddress.get(i).getLinearLayout();
							ImageView imgRefresh = mAddress.get(i).getImgRefresh();
							ll.setAlpha(1f);
							setEnable(ll, null);
							imgRefresh.setVisibility(View.INVISIBLE);

							// 1 shows the plain generic image and 0 the pressed one, the same
							// pairing the type 203 click listener uses when it sends 1 or 0; the
							// tag is not changed here.
							if (arr[2].equals("1")) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.onoffgeneric);
							} else if (arr[2].equals("0")) {
								mAddress.get(i).getImgDevice().setImageResource(R.drawable.onoffgenericpressed);
							}
						}
					}
				}
			}
		}
	};

	/*
	 * onCreate() metodu sadece activity baslarken cagrilir ve sadece 1 kez
	 * calisir. View sekli olusturulurken bu metodun icine yazilmalidir.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The application object must be an AnalyticsApplication or this cast throws; its tracker
		// records a screen view here and again on every onResume.
		application = (AnalyticsApplication) getApplication();

		mTracker = application.getDefaultTracker();

		mTracker.setScreenName("SmartHome Ana Ekran");

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Scenes are read, and the default scene file written if absent, before the scene adapter
		// that displays them is created.
		mSceneList = getSceneFromTxt();

		_context = this;
		deviceFlipper = (ViewFlipper) findViewById(R.id.deviceFlipper);

		recyclerViewTop = (RecyclerView) findViewById(R.id.lvRoom);
		recyclerViewBottom = (RecyclerView) findViewById(R.id.lvScene);

		sceneAdapter = new SceneListAdapter(mSceneList, R.layout.row_scene_list, _context);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL, false);
		recyclerViewBottom.setLayoutManager(linearLayoutManager);
		recyclerViewTop.setLayoutManager(new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL, false));

		recyclerViewBottom.setAdapter(sceneAdapter);

		connect = (Button) findViewById(R.id.btnConnected);

		// Both clicks go to this activity's onClick, which tells them apart by view id.
		findViewById(R.id.imgDetails).setOnClickListener(this);
		findViewById(R.id.btnConnected).setOnClickListener(this);

		/*
		 * SmartHome klasoru olusturulur.
		 */
		File dir = new File(Utils.projectDirectoryPath);

		/*
		 * File eger mevcut degilse bu klasoru olustur!
		 */
		if (!dir.exists()) {

			// mkdir creates only the last path component and its result is not checked;
			// getProjectFromKnx separately makes sure Utils.smartHomePath exists.
			dir.mkdir();
		}

		// Each receiver sees only broadcasts with its action name (tcp_connection_lan,
		// tcp_connection_wan or accounts) and stays registered until onDestroy.
		tcp_lan = new TcpConnectionReceiverLAN();
		IntentFilter tcp_filter_lan = new IntentFilter();

		tcp_filter_lan.addAction("tcp_connection_lan");
		registerReceiver(tcp_lan, tcp_filter_lan);

		tcp_wan = new TcpConnectionReceiverWAN();
		IntentFilter tcp_filter_wan = new IntentFilter();

		tcp_filter_wan.addAction("tcp_connection_wan");
		registerReceiver(tcp_wan, tcp_filter_wan);

		acc = new AccountNameReceiver();
		IntentFilter account_filter = new IntentFilter();
		account_filter.addAction("accounts");
		registerReceiver(acc, account_filter);

		// The ACCOUNT preferences hold the current account name, which in turn names the
		// preferences file for that account; prefs must be assigned before setDevices runs,
		// because setDevices reads device state from it.
		pref_account_name = _context.getSharedPreferences("ACCOUNT", Activity.MODE_PRIVATE);
		String account_name = pref_account_name.getString("account_name", "");
		prefs = _context.getSharedPreferences(account_name, Activity.MODE_PRIVATE);

		/*
		 * Hesap yoksa hesap ekranina gidilir.
		 */
		if (account_name.equals("")) {
			// finish() only marks the activity to close; the rest of onCreate still runs after
			// this block.
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
			finish();
			Toast.makeText(_context, R.string.account_not_found, Toast.LENGTH_LONG).show();
		}

		settingsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

		// getProjectFromKnx reads pref_account_name, so it can only run after that field is
		// assigned above. The pages built here are removed and rebuilt by onResume, which always
		// follows onCreate.
		House mHouse = getProjectFromKnx();

		if (mHouse != null) {
			setDevices(mHouse);
			List<Room> roomList = mHouse.getRooms();

			mRoomListAdapter = new RoomListAdapter(roomList, R.layout.row_room_list, _context);
			recyclerViewTop.setAdapter(mRoomListAdapter);
		}

		// Created only here; onResume and the connect button restart the service with it, and
		// onStop and onDestroy stop it.
		intent_lanservice = new Intent(_context, LANService.class);

	}

	/**
	 * The details icon opens the account screen; the connect button restarts the LAN service,
	 * stopping it and then starting it, only when the account's lan flag is set, so the wan flag
	 * alone has no effect here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgDetails:
			Intent intent = new Intent(_context, AccountActivity.class);
			startActivity(intent);
			break;

		case R.id.btnConnected:

			if (service_lan) {
				if (intent_lanservice != null) {
					stopService(intent_lanservice);
					startService(intent_lanservice);
				}
			}

			break;
		}
	}

	/**
	 * Rebuilds mAddress and appends one scrolling page per room to deviceFlipper, so callers must
	 * clear the flipper first, as onResume does, or pages pile up. Each device type inflates its
	 * own layout and wires click handlers that send frames through sendSerialData; types whose
	 * state can be read back also register an Address so handler can update their views. Device
	 * types not handled below add nothing to the page.
	 */
	public void setDevices(House mHouse) {

		// One LayoutParams instance with weight 1 and 15-pixel top and bottom margins is shared by
		// every device view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(0, 15, 0, 15);

		// Replaced rather than cleared, so entries for views from an earlier build are dropped
		// along with those views.
		mAddress = new ArrayList<Address>();

		for (int i = 0; i < mHouse.getRooms().size(); i++) {

			/*
			 * Her oda icin bir ScrollView icinde dikey bir LinearLayout olusturulur.
			 */
			ScrollView mScrollView = new ScrollView(_context);

			LinearLayout mLinearLayout = new LinearLayout(_context);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);

			ArrayList<Device> deviceList = mHouse.getRoomAt(i).getDevices();

			for (int j = 0; j < deviceList.size(); j++) {

				/*
				 * 1 - on/off light
				 */
				if (deviceList.get(j).getType() == 1) {

					View viewLightOnOff = View.inflate(_context, R.layout.device_onoff_light, null);

					viewLightOnOff.setAlpha(1f);
					viewLightOnOff.setLayoutParams(lp);

					TextView txtDeviceOnOff = (TextView) viewLightOnOff.findViewById(R.id.txt_device_onoff_light);
					ImageView imgOnOffLight = (ImageView) viewLightOnOff.findViewById(R.id.img_onoff_light);
					ImageView imgRefresh = (ImageView) viewLightOnOff.findViewById(R.id.imgRefresh);
					LinearLayout llayout = (LinearLayout) viewLightOnOff.findViewById(R.id.llayout);

					// The raw address string, before splitting, is the preferences key for this
					// light's stored on/off flag.
					String address = deviceList.get(j).getAddress();

					/*
					 * addressArr[0] = EIS1, READ addressArr[1] = EIS1 'nin
					 * gonderimin sonuncusu, WRITE
					 */
					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					// The registered frame uses the read address addressArr[0]; handler only
					// compares its six address digits when matching replies.
					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(0, 8, 5, addressArr[0], 0), imgOnOffLight, imgRefresh,
							llayout));

					Boolean openedDefaultLightLamba = prefs.getBoolean(address, false);

					if (openedDefaultLightLamba == true) {
						imgOnOffLight.setImageResource(R.drawable.onlight);
					} else {
						imgOnOffLight.setImageResource(R.drawable.offlight);
					}

					// The tag starts as closed whatever image was restored, so the first tap sends
					// 1.
					imgOnOffLight.setTag("closed");

					/**
					 * <p>
					 * {@link ImageView} 'in setOnClickListener olayi initialize
					 * edilir.
					 * </p>
					 */
					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Refresh sends a read request for the status address; the reply comes
							// back through handler.
							sendSerialData(prepareData(0, 8, 5, addressArr[0], 0));
						}
					});

					imgOnOffLight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// While the command is pending the row is dimmed to 0.2 and its direct
							// children disabled; handler undoes this when a matching reply
							// arrives. The write goes to addressArr[1] with 0 or 1 according to
							// the tag, and the tag flips at once without waiting for the reply.
							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							if (imgOnOffLight.getTag().equals("opened")) {
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 0));
								imgOnOffLight.setTag("closed");
							}

							else {
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 1));
								imgOnOffLight.setTag("opened");
							}
						}
					});

					mLinearLayout.addView(viewLightOnOff);
					txtDeviceOnOff.setText(deviceList.get(j).getName());
				}

				/*
				 * 17 - klima kontrol
				 */
				else if (deviceList.get(j).getType() == 17) {
					// Five mode icons behave as a radio group: tapping a closed one sends its mode
					// value to addressArr[1] and resets the other four to closed and grey. The
					// values sent are 1 for auto, 3 for heat plus, 0 for cool, 2 for fan and 4 for
					// dry.
					View viewControl = View.inflate(_context, R.layout.device_klima_kontrol, null);

					TextView txtDeviceName = (TextView) viewControl.findViewById(R.id.txtRoom);
					ImageView imgACAuto = (ImageView) viewControl.findViewById(R.id.imgACAuto);
					ImageView imgACHeatPlus = (ImageView) viewControl.findViewById(R.id.imgACHeatPlus);
					ImageView imgACCool = (ImageView) viewControl.findViewById(R.id.imgACCool);
					ImageView imgACFan = (ImageView) viewControl.findViewById(R.id.imgACFan);
					ImageView imgACDry = (ImageView) viewControl.findViewById(R.id.imgACDry);
					LinearLayout llayout = (LinearLayout) viewControl.findViewById(R.id.llayout);

					imgACAuto.setTag("closed");
					imgACHeatPlus.setTag("closed");
					imgACCool.setTag("closed");
					imgACFan.setTag("closed");
					imgACDry.setTag("closed");

					ImageView imgRefresh = (ImageView) viewControl.findViewById(R.id.imgRefresh);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					// The list order auto, heat plus, cool, fan, dry is the order stored in the
					// Address.
					ArrayList<ImageView> arrImageViews = new ArrayList<>();

					arrImageViews.add(imgACAuto);
					arrImageViews.add(imgACHeatPlus);
					arrImageViews.add(imgACCool);
					arrImageViews.add(imgACFan);
					arrImageViews.add(imgACDry);

					// The registered frame is a write frame to addressArr[1], but only its address
					// digits are compared, so replies for that address match; refresh, in
					// contrast, reads addressArr[0].
					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(1, 8, 0, addressArr[1], 1), arrImageViews, imgRefresh,
							llayout));

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData(0, 8, 5, addressArr[0], 0));
						}
					});

					imgACAuto.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the icon that is already open only greys it locally and
							// sends nothing.
							if (v.getTag().equals("opened")) {
								((ImageView) v).setImageResource(R.drawable.automaticdarkgray);
								v.setTag("closed");
							} else if (v.getTag().equals("closed")) {
								// Choosing a new mode dims the row until handler sees a reply for
								// addressArr[1]; the other four icons are reset immediately.
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 1));

								((ImageView) v).setImageResource(R.drawable.automaticdarkgrayyellow);
								imgACCool.setImageResource(R.drawable.cooldarkgray);
								imgACDry.setImageResource(R.drawable.drydarkgray);
								imgACFan.setImageResource(R.drawable.fandarkgray);
								imgACHeatPlus.setImageResource(R.drawable.heatplusdarkgray);

								v.setTag("opened");
								imgACCool.setTag("closed");
								imgACDry.setTag("closed");
								imgACFan.setTag("closed");
								imgACHeatPlus.setTag("closed");
							}
						}
					});

					imgACHeatPlus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag().equals("opened")) {
								((ImageView) v).setImageResource(R.drawable.heatplusdarkgray);
								v.setTag("closed");
							}

							else if (v.getTag().equals("closed")) {
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 3));

								((ImageView) v).setImageResource(R.drawable.heatplusdarkgrayyellow);
								imgACCool.setImageResource(R.drawable.cooldarkgray);
								imgACDry.setImageResource(R.drawable.drydarkgray);
								imgACFan.setImageResource(R.drawable.fandarkgray);
								imgACAuto.setImageResource(R.drawable.automaticdarkgray);

								v.setTag("opened");
								imgACCool.setTag("closed");
								imgACDry.setTag("closed");
								imgACFan.setTag("closed");
								imgACAuto.setTag("closed");
							}
						}
					});

					imgACCool.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag().equals("opened")) {
								((ImageView) v).setImageResource(R.drawable.cooldarkgray);
								v.setTag("closed");
							}

							else if (v.getTag().equals("closed")) {
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 0));

								((ImageView) v).setImageResource(R.drawable.cooldarkgrayyellow);
								imgACHeatPlus.setImageResource(R.drawable.heatplusdarkgray);
								imgACDry.setImageResource(R.drawable.drydarkgray);
								imgACFan.setImageResource(R.drawable.fandarkgray);
								imgACAuto.setImageResource(R.drawable.automaticdarkgray);

								v.setTag("opened");
								imgACHeatPlus.setTag("closed");
								imgACDry.setTag("closed");
								imgACFan.setTag("closed");
								imgACAuto.setTag("closed");
							}
						}
					});

					imgACFan.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag().equals("opened")) {
								((ImageView) v).setImageResource(R.drawable.fandarkgray);
								v.setTag("closed");
							}

							else if (v.getTag().equals("closed")) {
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 2));

								((ImageView) v).setImageResource(R.drawable.fandarkgrayyellow);
								imgACHeatPlus.setImageResource(R.drawable.heatplusdarkgray);
								imgACDry.setImageResource(R.drawable.drydarkgray);
								imgACCool.setImageResource(R.drawable.cooldarkgray);
								imgACAuto.setImageResource(R.drawable.automaticdarkgray);

								v.setTag("opened");
								imgACHeatPlus.setTag("closed");
								imgACDry.setTag("closed");
								imgACCool.setTag("closed");
								imgACAuto.setTag("closed");
							}
						}
					});

					imgACDry.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag().equals("opened")) {
								((ImageView) v).setImageResource(R.drawable.drydarkgray);
								v.setTag("closed");
							}

							else if (v.getTag().equals("closed")) {
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 4));

								((ImageView) v).setImageResource(R.drawable.drydarkgrayyellow);
								imgACHeatPlus.setImageResource(R.drawable.heatplusdarkgray);
								imgACFan.setImageResource(R.drawable.fandarkgray);
								imgACCool.setImageResource(R.drawable.cooldarkgray);
								imgACAuto.setImageResource(R.drawable.automaticdarkgray);

								v.setTag("opened");
								imgACHeatPlus.setTag("closed");
								imgACFan.setTag("closed");
								imgACCool.setTag("closed");
								imgACAuto.setTag("closed");
							}
						}
					});

					viewControl.setLayoutParams(lp);

					txtDeviceName.setText(deviceList.get(j).getName());

					mLinearLayout.addView(viewControl);

				}

				/*
				 * 4 - up/down blind
				 */
				else if (deviceList.get(j).getType() == 4) {

					// Blinds keep no state and register no Address: each button shows itself at
					// full opacity, fades the other two to 0.5 and sends one write. Up sends 0 to
					// addressArr[2], stop sends 0 to addressArr[3] and down sends 1 to
					// addressArr[1], so the address needs at least four parts separated by =.
					View viewUpDownBlind = View.inflate(_context, R.layout.device_updown_blind, null);
					viewUpDownBlind.setAlpha(1f);

					TextView txtDeviceUpDownBlind = (TextView) viewUpDownBlind.findViewById(R.id.txtUpDownBlind);
					ImageView imgDeviceUp = (ImageView) viewUpDownBlind.findViewById(R.id.img_up_blind);
					final ImageView imgDeviceStop = (ImageView) viewUpDownBlind.findViewById(R.id.img_stop_blind);
					final ImageView imgDeviceDown = (ImageView) viewUpDownBlind.findViewById(R.id.img_down_blind);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					imgDeviceUp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							v.setAlpha(1f);
							imgDeviceStop.setAlpha(0.5f);
							imgDeviceDown.setAlpha(0.5f);

							sendSerialData(prepareData(1, 8, 0, addressArr[2], 0));
						}
					});

					imgDeviceStop.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							v.setAlpha(1f);
							imgDeviceUp.setAlpha(0.5f);
							imgDeviceDown.setAlpha(0.5f);

							sendSerialData(prepareData(1, 8, 0, addressArr[3], 0));
						}
					});

					imgDeviceDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							v.setAlpha(1f);
							imgDeviceUp.setAlpha(0.5f);
							imgDeviceStop.setAlpha(0.5f);

							sendSerialData(prepareData(1, 8, 0, addressArr[1], 1));
						}
					});

					viewUpDownBlind.setLayoutParams(lp);
					txtDeviceUpDownBlind.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewUpDownBlind);
				}

				else if (deviceList.get(j).getType() == 2) {

					// Dimmer: addressArr[1] takes on/off, addressArr[2] is read for status and
					// addressArr[3] takes the brightness byte, so four parts separated by = are
					// needed.
					View viewRegulableLight = View.inflate(_context, R.layout.device_regulable_light, null);
					viewRegulableLight.setAlpha(1f);

					TextView txtDeviceRegulable = (TextView) viewRegulableLight.findViewById(R.id.txtDeviceRegulable);

					final TextView txtDevicePercentage = (TextView) viewRegulableLight.findViewById(R.id.percentage);

					ImageView imgRegulableLight_off = (ImageView) viewRegulableLight.findViewById(R.id.imgRegulableLight_off);
					ImageView imgRegulableLight_on = (ImageView) viewRegulableLight.findViewById(R.id.imgRegulableLight_on);
					SeekBar seekRegulableLight = (SeekBar) viewRegulableLight.findViewById(R.id.seekBar_Regulable_Light);
					ImageView imgRefresh = (ImageView) viewRegulableLight.findViewById(R.id.imgRefresh);
					LinearLayout llayout = (LinearLayout) viewRegulableLight.findViewById(R.id.llayout);

					// The device index is captured so the listeners read and update that Device's
					// remembered progress, which is how the on button restores the last level
					// after off.
					final int position = j;
					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(0, 8, 7, addressArr[2], 0), seekRegulableLight, imgRefresh,
							llayout));

					// dimKey supplies the starting bar position; statusKey is only written, by the
					// off button.
					final String dimKey = deviceList.get(j).getAddress() + "dim";
					final String statusKey = deviceList.get(j).getAddress() + "status";

					int progress = prefs.getInt(dimKey, 0);
					seekRegulableLight.setProgress(progress);

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData(0, 8, 7, addressArr[2], 0));
						}
					});

					imgRegulableLight_on.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							// With no remembered level the on button sends a plain on (1) and
							// moves the bar to 255; otherwise it resends the remembered percentage
							// scaled to 0 to 250, so 40 becomes 40 * 250 / 100 = 100, sent as 64.
							if (deviceList.get(position).getProgress() == 0) {
								sendSerialData(prepareData(1, 8, 0, addressArr[1], 1));
								seekRegulableLight.setProgress(255);
							}

							else {
								int progress = deviceList.get(position).getProgress();
								sendSerialData(prepareData(1, 8, 7, addressArr[3], (progress * 250) / 100));

								seekRegulableLight.setProgress(progress);
							}
						}
					});

					imgRegulableLight_off.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							sendSerialData(prepareData(1, 8, 7, addressArr[3], 0));
							// The level is remembered before the bar is zeroed; in the other order
							// the next on would read 0 and fall back to a plain on.
							deviceList.get(position).setProgress(seekRegulableLight.getProgress());

							seekRegulableLight.setProgress(0);

							prefs.edit().putBoolean(statusKey, false).commit();

						}
					});

					seekRegulableLight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							// A drag sends once, when the finger lifts, rather than on every step.
							int progress = seekBar.getProgress();

							deviceList.get(position).setProgress(seekRegulableLight.getProgress());
							sendSerialData(prepareData(1, 8, 7, addressArr[3], (progress * 250) / 100));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Runs for user drags and for programmatic setProgress calls alike, so
							// the label also follows levels applied by handler.
							txtDevicePercentage.setText("% " + String.valueOf(progress));
						}
					});

					viewRegulableLight.setLayoutParams(lp);
					txtDeviceRegulable.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewRegulableLight);
				}

				else if (deviceList.get(j).getType() == 101) {

					// Audio controller: addressArr[0] takes the channel number 1 to 4,
					// addressArr[1] the volume byte and addressArr[2] a 1-bit mute or maximum
					// value, while addressArr[3] and addressArr[4] are read for volume and channel
					// status, so five parts are needed.
					View viewAudioController = View.inflate(_context, R.layout.device_audio_controller, null);

					TextView txtDeviceAudio = (TextView) viewAudioController.findViewById(R.id.txtRoom);
					ImageView imgChannel1 = (ImageView) viewAudioController.findViewById(R.id.imgChannel1);
					ImageView imgChannel2 = (ImageView) viewAudioController.findViewById(R.id.imgChannel2);
					ImageView imgChannel3 = (ImageView) viewAudioController.findViewById(R.id.imgChannel3);
					ImageView imgChannel4 = (ImageView) viewAudioController.findViewById(R.id.imgChannel4);
					SeekBar seekBarDeviceAudio = (SeekBar) viewAudioController.findViewById(R.id.seekBarDevice);
					ImageView imgVolumeMute = (ImageView) viewAudioController.findViewById(R.id.imgVolumeMute);
					ImageView imgVolumeLess = (ImageView) viewAudioController.findViewById(R.id.imgVolumeLess);
					ImageView imgVolumeMore = (ImageView) viewAudioController.findViewById(R.id.imgVolumeMore);
					ImageView imgRefresh = (ImageView) viewAudioController.findViewById(R.id.imgRefresh);

					LinearLayout llayout = (LinearLayout) viewAudioController.findViewById(R.id.llayout);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					ArrayList<ImageView> img_arr = new ArrayList<>();

					img_arr.add(imgChannel1);
					img_arr.add(imgChannel2);
					img_arr.add(imgChannel3);
					img_arr.add(imgChannel4);

					// Both entries share the type and the row views and differ only by statusType,
					// which handler uses to decide between moving the bar and switching the
					// channel images.
					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(0, 8, 7, addressArr[3], 0), seekBarDeviceAudio, imgRefresh,
							llayout, "volume"));

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(0, 8, 7, addressArr[4], 0), img_arr, imgRefresh, llayout,
							"channel"));

					imgChannel1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							// Only the tapped image switches to its pressed version here; the
							// other three are reset when handler applies the channel reply.
							sendSerialData(prepareData(1, 8, 7, addressArr[0], 1));

							((ImageView) v).setImageResource(R.drawable.audiopressed1);

						}
					});

					imgChannel2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							sendSerialData(prepareData(1, 8, 7, addressArr[0], 2));

							((ImageView) v).setImageResource(R.drawable.audiopressed2);

						}
					});

					imgChannel3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							sendSerialData(prepareData(1, 8, 7, addressArr[0], 3));

							((ImageView) v).setImageResource(R.drawable.audiopressed3);

						}
					});

					imgChannel4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							sendSerialData(prepareData(1, 8, 7, addressArr[0], 4));

							((ImageView) v).setImageResource(R.drawable.audiopressed4);

						}
					});

					seekBarDeviceAudio.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							int progress = seekBar.getProgress();
							// The released position is sent unscaled, unlike the dimmer, which
							// scales to 250.
							sendSerialData(prepareData(1, 8, 7, addressArr[1], progress));

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Only programmatic changes send here, because user drags already send
							// in onStopTrackingTouch; this covers the mute, less and more buttons
							// and also volume values applied by handler.
							if (!fromUser) {
								sendSerialData(prepareData(1, 8, 7, addressArr[1], progress));
							}

						}
					});

					imgVolumeMute.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							// Zeroing the bar first sends a volume write of 0 through
							// onProgressChanged, then the 1-bit mute write follows.
							seekBarDeviceAudio.setProgress(0);
							sendSerialData(prepareData(1, 8, 0, addressArr[2], 0));

						}
					});

					imgVolumeLess.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Lowering by 4 goes through setProgress, so the new volume is sent by
							// onProgressChanged, and the bar clamps at zero; unlike the other
							// buttons this one does not dim the row.
							seekBarDeviceAudio.setProgress(seekBarDeviceAudio.getProgress() - 4);

						}
					});

					imgVolumeMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							imgRefresh.setVisibility(View.VISIBLE);
							setDisable(llayout, null);
							llayout.setAlpha(0.2f);

							// Moving the bar to its maximum also sends that value as a volume
							// write through onProgressChanged, besides the 1-bit write to
							// addressArr[2].
							seekBarDeviceAudio.setProgress(seekBarDeviceAudio.getMax());
							sendSerialData(prepareData(1, 8, 0, addressArr[2], 1));
						}
					});

					viewAudioController.setLayoutParams(lp);
					txtDeviceAudio.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewAudioController);

				}

				else if (deviceList.get(j).getType() == 20) {

					// Generic on/off, like type 1 but the row is never dimmed and every tap stores
					// the new state in prefs under the raw address; the starting image is not
					// taken from prefs, and the tag starts as closed.
					View viewLightOnOff = View.inflate(_context, R.layout.device_onoff_generic, null);

					viewLightOnOff.setAlpha(1f);

					TextView txtDeviceOnOff = (TextView) viewLightOnOff.findViewById(R.id.txtRoom);

					final ImageView imgOnOffLight = (ImageView) viewLightOnOff.findViewById(R.id.imgDevice);
					final ImageView imgRefresh = (ImageView) viewLightOnOff.findViewById(R.id.imgRefresh);
					final LinearLayout llayout = (LinearLayout) viewLightOnOff.findViewById(R.id.llayout);

					final String address = deviceList.get(j).getAddress();

					/*
					 * addressArr[0] = EIS1, READ addressArr[1] = EIS1 'nin
					 * gonderimin sonuncusu, WRITE
					 */
					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData(0, 8, 5, addressArr[0], 0), imgOnOffLight, imgRefresh,
							llayout));

					imgOnOffLight.setTag("closed");

					imgRefresh.setVisibility(View.INVISIBLE);
					llayout.setAlpha(1f);

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData(0, 8, 5, addressArr[0], 0));
						}
					});

					imgOnOffLight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The tag decides what the next tap sends; setSelected changes the
							// view's selected state, which a state-dependent drawable can show.
							if (imgOnOffLight.getTag().equals("opened")) {

								sendSerialData(prepareData(1, 8, 0, addressArr[1], 0));
								// commit writes the flag synchronously on the main thread before
								// the tag changes.
								prefs.edit().putBoolean(address, false).commit();
								imgOnOffLight.setTag("closed");
								imgOnOffLight.setSelected(false);
							}

							else {
								imgOnOffLight.setTag("opened");

								sendSerialData(prepareData(1, 8, 0, addressArr[1], 1));
								prefs.edit().putBoolean(address, true).commit();
								imgOnOffLight.setSelected(true);
							}
						}
					});

					viewLightOnOff.setLayoutParams(lp);
					txtDeviceOnOff.setText(deviceList.get(j).getName());

					mLinearLayout.addView(viewLightOnOff);

				}

				else if (deviceList.get(j).getType() == 104) {

					View viewElevator = View.inflate(_context, R.layout.device_elevator, null);

					TextView txtDeviceElevator = (TextView) viewElevator.findViewById(R.id.txtRoom);
					final ImageView imgDeviceElevator = (ImageView) viewElevator.findViewById(R.id.imgDevice);

					// The click only sleeps for one second on the main thread and sends nothing.
					imgDeviceElevator.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					});

					viewElevator.setLayoutParams(lp);
					txtDeviceElevator.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewElevator);

				}

				/*
				 * 47 humidity
				 */
				else if (deviceList.get(j).getType() == 47) {

					View viewHumidityIndicator = View.inflate(_context, R.layout.device_indicator, null);

					TextView txtDeviceName = (TextView) viewHumidityIndicator.findViewById(R.id.txtRoom);
					TextView txtDeviceValue = (TextView) viewHumidityIndicator.findViewById(R.id.txtDigitalTermometer);

					// Humidity and air-quality indicators register a 2-byte read frame on the
					// unsplit address and show placeholder text until the first reply; they get no
					// click handlers here.
					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, deviceList.get(j).getAddress(), 0, 0), txtDeviceValue,
							(ImageView) viewHumidityIndicator.findViewById(R.id.imgRefresh), (LinearLayout) viewHumidityIndicator.findViewById(R.id.llayout)));

					viewHumidityIndicator.setLayoutParams(lp);
					// Placeholder until handler replaces the whole text with the received value.
					txtDeviceValue.setText("  . %");
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewHumidityIndicator);

				}

				else if (deviceList.get(j).getType() == 37) {

					View viewAirQuality = View.inflate(_context, R.layout.device_indicator, null);

					TextView txtDeviceName = (TextView) viewAirQuality.findViewById(R.id.txtRoom);
					TextView txtDeviceValue = (TextView) viewAirQuality.findViewById(R.id.txtDigitalTermometer);

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, deviceList.get(j).getAddress(), 0, 0), txtDeviceValue,
							(ImageView) viewAirQuality.findViewById(R.id.imgRefresh), (LinearLayout) viewAirQuality.findViewById(R.id.llayout)));

					viewAirQuality.setLayoutParams(lp);
					txtDeviceValue.setText("  . ppm");
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewAirQuality);

				}

				else if (deviceList.get(j).getType() == 105) {

					View viewAirQuality = View.inflate(_context, R.layout.device_indicator, null);

					TextView txtDeviceName = (TextView) viewAirQuality.findViewById(R.id.txtRoom);
					final TextView txtDeviceValue = (TextView) viewAirQuality.findViewById(R.id.txtDigitalTermometer);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					// Only the first part before = is used, for the read frame.
					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, addressArr[0], 0, 0), txtDeviceValue,
							(ImageView) viewAirQuality.findViewById(R.id.imgRefresh), (LinearLayout) viewAirQuality.findViewById(R.id.llayout)));

					txtDeviceValue.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

					viewAirQuality.setLayoutParams(lp);
					txtDeviceValue.setText("  . °C");
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewAirQuality);

				}

				else if (deviceList.get(j).getType() == 7) {

					// Two buttons: the zero button sends 0 to addressArr[1] and the one button
					// sends 1 to addressArr[0]; no Address is registered.
					View viewScene = View.inflate(_context, R.layout.device_scene, null);

					TextView txtDevice = (TextView) viewScene.findViewById(R.id.txtDevice);
					ImageView imgzero = (ImageView) viewScene.findViewById(R.id.img_zero);
					ImageView imgone = (ImageView) viewScene.findViewById(R.id.img_one);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					imgzero.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData(1, 8, 0, addressArr[1], 0));
						}
					});

					imgone.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData(1, 8, 0, addressArr[0], 1));
						}
					});

					viewScene.setLayoutParams(lp);
					txtDevice.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewScene);

				}

				/*
				 * 8 - Scene (1 byte)
				 */
				else if (deviceList.get(j).getType() == 8) {

					View viewScene = View.inflate(_context, R.layout.device_scene_one_byte, null);

					TextView txtDevice = (TextView) viewScene.findViewById(R.id.txtDevice);
					ImageView imgDevice = (ImageView) viewScene.findViewById(R.id.imgDevice);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					imgDevice.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The second part has the form n:m and only n is sent, as one byte to
							// addressArr[0]: 5:2 sends 5, written as 05. A non-numeric n throws
							// NumberFormatException.
							String[] splitLastAddress = addressArr[1].split(":");
							sendSerialData(prepareData(1, 8, 7, addressArr[0], Integer.parseInt(splitLastAddress[0])));
						}
					});

					viewScene.setLayoutParams(lp);
					txtDevice.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewScene);

				}
				/*
				 * 2 byte indicator : 10 - Temperature
				 */
				else if (deviceList.get(j).getType() == 10) {
					// Set-point with 0.5 steps: the shown value is read from the text, changed,
					// and sent to addressArr[1] through setTemp when it stays within 14 to 30,
					// while reads use addressArr[0].
					View viewTemperatureIndicator = View.inflate(_context, R.layout.device_indicator_set, null);

					final TextView txtDeviceSet = (TextView) viewTemperatureIndicator.findViewById(R.id.txt_temperature_set);
					TextView txtDeviceName = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDeviceName);

					Button btnDown = (Button) viewTemperatureIndicator.findViewById(R.id.btn_down);
					Button btnUp = (Button) viewTemperatureIndicator.findViewById(R.id.btn_up);

					final ImageView imgRefresh = (ImageView) viewTemperatureIndicator.findViewById(R.id.imgRefresh);

					final LinearLayout llayout = (LinearLayout) viewTemperatureIndicator.findViewById(R.id.llayout);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, addressArr[0], 0, 0), txtDeviceSet, imgRefresh,
							llayout));

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData2B(0, 7, addressArr[0], 0, 0));
						}
					});

					btnDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The text must begin with a number before the ° sign, as handler
							// writes it (21.5°C gives 21.5); other text makes parseFloat throw.
							// The label itself only changes when a reply arrives.
							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value -= 0.5f;

							// A step that would leave 14 to 30 is dropped without notice and the
							// row stays enabled: 14.0 minus 0.5 gives 13.5, which is not sent.
							if (value >= 14) {
								setTemp(addressArr[1], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					btnUp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value += 0.5f;

							if (value <= 30) {
								setTemp(addressArr[1], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					viewTemperatureIndicator.setLayoutParams(lp);
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewTemperatureIndicator);

				}

				/*
				 * 2byte floating point : 46 - Setpoint
				 */
				else if (deviceList.get(j).getType() == 46) {
					// Same as type 10 but with whole-degree steps.
					View viewTemperatureIndicator = View.inflate(_context, R.layout.device_indicator_set, null);

					final TextView txtDeviceSet = (TextView) viewTemperatureIndicator.findViewById(R.id.txt_temperature_set);
					TextView txtDeviceName = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDeviceName);

					Button btnDown = (Button) viewTemperatureIndicator.findViewById(R.id.btn_down);
					Button btnUp = (Button) viewTemperatureIndicator.findViewById(R.id.btn_up);

					final ImageView imgRefresh = (ImageView) viewTemperatureIndicator.findViewById(R.id.imgRefresh);

					final LinearLayout llayout = (LinearLayout) viewTemperatureIndicator.findViewById(R.id.llayout);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, addressArr[0], 0, 0), txtDeviceSet, imgRefresh,
							llayout));

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData(prepareData2B(0, 7, addressArr[0], 0, 0));
						}
					});

					btnDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value -= 1f;

							if (value >= 14) {
								setTemp(addressArr[1], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					btnUp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value += 1f;

							if (value <= 30) {
								setTemp(addressArr[1], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					viewTemperatureIndicator.setLayoutParams(lp);
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewTemperatureIndicator);

				}

				/*
				 * 9 - temperature (EIS 5 float)
				 */
				else if (deviceList.get(j).getType() == 9) {
					// Reads use the unsplit address string, so this device's address is a single
					// a:b value.
					View viewTemperatureIndicator = View.inflate(_context, R.layout.device_indicator, null);

					final TextView txtDeviceValue = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDigitalTermometer);
					TextView txtDeviceName = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDeviceName);

					final ImageView imgRefresh = (ImageView) viewTemperatureIndicator.findViewById(R.id.imgRefresh);

					final LinearLayout llayout = (LinearLayout) viewTemperatureIndicator.findViewById(R.id.llayout);

					final int pos = j;

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, deviceList.get(j).getAddress(), 0, 0), txtDeviceValue,
							imgRefresh, llayout));

					viewTemperatureIndicator.setLayoutParams(lp);
					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The address is looked up in deviceList through the captured index at
							// click time.
							sendSerialData(prepareData2B(0, 7, deviceList.get(pos).getAddress(), 0, 0));

						}
					});
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewTemperatureIndicator);
				}

				/*
				 * 200 - temperature (2 bayt)
				 */
				else if (deviceList.get(j).getType() == 200) {
					View viewTemperatureIndicator = View.inflate(_context, R.layout.device_indicator, null);

					final TextView txtDeviceValue = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDigitalTermometer);
					TextView txtDeviceName = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDeviceName);

					final ImageView imgRefresh = (ImageView) viewTemperatureIndicator.findViewById(R.id.imgRefresh);

					final LinearLayout llayout = (LinearLayout) viewTemperatureIndicator.findViewById(R.id.llayout);

					final int pos = j;

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, deviceList.get(j).getAddress(), 0, 0), txtDeviceValue,
							imgRefresh, llayout));

					viewTemperatureIndicator.setLayoutParams(lp);
					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The read frame is prefixed with VDCTHERMOSTATSETSTATUS@; replies
							// still have to be hex frames starting with aaaa to match in handler.
							sendSerialData("VDCTHERMOSTATSETSTATUS@" + prepareData2B(0, 7, deviceList.get(pos).getAddress(), 0, 0));

						}
					});
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewTemperatureIndicator);
				}

				/*
				 * VDC Thermostat
				 */
				else if (deviceList.get(j).getType() == 201) {
					View viewTemperatureIndicator = View.inflate(this, R.layout.device_indicator_set, null);

					final TextView txtDeviceSet = (TextView) viewTemperatureIndicator.findViewById(R.id.txt_temperature_set);
					TextView txtDeviceName = (TextView) viewTemperatureIndicator.findViewById(R.id.txtDeviceName);

					Button btnDown = (Button) viewTemperatureIndicator.findViewById(R.id.btn_down);
					Button btnUp = (Button) viewTemperatureIndicator.findViewById(R.id.btn_up);

					final ImageView imgRefresh = (ImageView) viewTemperatureIndicator.findViewById(R.id.imgRefresh);
					final LinearLayout llayout = (LinearLayout) viewTemperatureIndicator.findViewById(R.id.llayout);

					final String[] addressArr = deviceList.get(j).getAddress().split("=");

					// The stored display text is keyed by the room's index, with 24.0°C when
					// nothing is stored.
					String roomPos = "" + i;

					SharedPreferences pref = getSharedPreferences("SetThermometer", MODE_PRIVATE);
					String set = pref.getString(roomPos, "24.0°C");
					txtDeviceSet.setText(set);

					mAddress.add(new Address(deviceList.get(j).getType(), prepareData2B(0, 7, addressArr[0], 0, 0), txtDeviceSet, imgRefresh,
							llayout));

					imgRefresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSerialData("VDCTHERMOSTATSETSTATUS@" + prepareData2B(0, 7, addressArr[0], 0, 0));
						}
					});

					btnDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Steps of 0.5 within 14 to 30, parsed from the label as for type 10.
							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value -= 0.5f;

							if (value >= 14) {
								// Writes go to addressArr[0], the same address that is read, and
								// setTempVdcThermostat wraps them in a VDCTHERMOSTATSETVALUE
								// message.
								setTempVdcThermostat(addressArr[0], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					btnUp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Float value = Float.parseFloat(txtDeviceSet.getText().toString().split("°")[0]);
							value += 0.5f;

							if (value <= 30) {
								setTempVdcThermostat(addressArr[0], value);
								imgRefresh.setVisibility(View.VISIBLE);
								setDisable(llayout, null);
								llayout.setAlpha(0.2f);
							}

						}
					});

					viewTemperatureIndicator.setLayoutParams(lp);
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewTemperatureIndicator);
				}

				/*
				 * 103 - Klima; tiklaninca klima kontrol ekrani acilir.
				 */
				else if (deviceList.get(j).getType() == 103) {

					// Tapping anywhere on the row opens the air conditioner screen; no frame is
					// sent from here.
					View viewAirConditioner = View.inflate(this, R.layout.device_airconditioner, null);
					TextView txtDeviceName = (TextView) viewAirConditioner.findViewById(R.id.txtDevice);

					viewAirConditioner.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(_context, AirconditionerControlActivity.class));
						}
					});

					viewAirConditioner.setLayoutParams(lp);
					txtDeviceName.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewAirConditioner);
				}

				else if (deviceList.get(j).getType() == 202) {
					View viewGenericOnOff = View.inflate(this, R.layout.device_onoff_generic, null);

					TextView txtDeviceOnOff = (TextView) viewGenericOnOff.findViewById(R.id.txtRoom);
					final ImageView imgDeviceOnOff = (ImageView) viewGenericOnOff.findViewById(R.id.imgDevice);
					final ImageView imgRefresh = (ImageView) viewGenericOnOff.findViewById(R.id.imgRefresh);
					final LinearLayout llayout = (LinearLayout) viewGenericOnOff.findViewById(R.id.llayout);
					final int output;

					// The address must be an integer: 1 to 4 map to outputs 20, 22, 23 and 24 and
					// any other integer to 20, while a non-integer throws NumberFormatException
					// while the page is being built.
					if (Integer.parseInt(deviceList.get(j).getAddress()) == 1) {
						output = 20;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 2) {
						output = 22;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 3) {
						output = 23;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 4) {
						output = 24;
					} else
						output = 20;

					imgDeviceOnOff.setTag("closed");
					imgDeviceOnOff.setImageResource(R.drawable.btn_onoffgeneirc_selector);
					llayout.setAlpha(1F);
					setEnable(llayout, null);
					imgRefresh.setVisibility(View.INVISIBLE);

					imgDeviceOnOff.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Each tap sends the same OUTPUTELEVATOR@ message with the output
							// number; no state is kept or registered.
							sendSerialData("OUTPUTELEVATOR@" + output);
						}
					});

					viewGenericOnOff.setLayoutParams(lp);
					txtDeviceOnOff.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewGenericOnOff);

				}

				/*
				 * Generic layout
				 */
				else if (deviceList.get(j).getType() == 203) {
					View viewGenericOnOff = View.inflate(this, R.layout.device_onoff_generic, null);

					TextView txtDeviceOnOff = (TextView) viewGenericOnOff.findViewById(R.id.txtRoom);
					final ImageView imgDeviceOnOff = (ImageView) viewGenericOnOff.findViewById(R.id.imgDevice);
					final ImageView imgRefresh = (ImageView) viewGenericOnOff.findViewById(R.id.imgRefresh);
					final LinearLayout llayout = (LinearLayout) viewGenericOnOff.findViewById(R.id.llayout);
					final int output;

					if (Integer.parseInt(deviceList.get(j).getAddress()) == 1) {
						output = 20;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 2) {
						output = 22;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 3) {
						output = 23;
					} else if (Integer.parseInt(deviceList.get(j).getAddress()) == 4) {
						output = 24;
					} else
						output = 20;

					imgDeviceOnOff.setTag("closed");

					// The stored address is just the output number, such as "20", which handler
					// compares with the second field of OUTPUTGENERIC replies.
					mAddress.add(new Address(deviceList.get(j).getType(), "" + output, imgDeviceOnOff, imgRefresh, llayout));

					imgRefresh.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Refresh asks for the status of the generic outputs as one request;
							// each reply matching an output number updates that row.
							sendSerialData("OUTPUTGENERICSTATUS");

						}
					});

					imgDeviceOnOff.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The tag flips immediately: closed sends OUTPUTGENERIC@20@1 and shows
							// the plain image, opened sends OUTPUTGENERIC@20@0 and shows the
							// pressed image.
							if (v.getTag().equals("opened")) {

								sendSerialData("OUTPUTGENERIC" + SCENE_SEPERATOR + output + SCENE_SEPERATOR + "0");
								v.setTag("closed");

								((ImageView) v).setImageResource(R.drawable.onoffgenericpressed);
							}

							else if (v.getTag().equals("closed")) {
								sendSerialData("OUTPUTGENERIC" + SCENE_SEPERATOR + output + SCENE_SEPERATOR + "1");
								v.setTag("opened");

								((ImageView) v).setImageResource(R.drawable.onoffgeneric);
							}

						}
					});

					viewGenericOnOff.setLayoutParams(lp);
					txtDeviceOnOff.setText(deviceList.get(j).getName());
					mLinearLayout.addView(viewGenericOnOff);
				}

			}

			// The page is added even for a room with no devices, keeping flipper indices aligned
			// with room positions.
			mScrollView.addView(mLinearLayout);

			deviceFlipper.addView(mScrollView);

			// After each room the current first entry is inserted again at index 0, so the list
			// gains one more reference to that same Address per room once it is non-empty, and
			// handler updates it once per copy.
			if (!mAddress.isEmpty()) {
				mAddress.add(0, mAddress.get(0));
			}

		}
	}

	/**
	 * <p>
	 * Layouttaki componetlerin aktivitesini engeller..
	 * </p>
	 * 
	 * @param ll
	 * @param btn
	 */
	public void setDisable(LinearLayout ll, View btn) {
		// Only the layout and its direct children are disabled, so controls nested inside inner
		// groups stay active; btn, when given, is skipped, and every caller in this class passes
		// null.
		ll.setEnabled(false);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View child = ll.getChildAt(i);

			if (child == btn)
				continue;
			child.setEnabled(false);
		}

	}

	/**
	 * Bu metod ile "LanSender" broadcast'i uzerinden paket yollanir.
	 * 
	 * @param data
	 *            Yollanacak data budur.
	 */
	public void sendSerialData(String data) {
		// Sends the text as the data extra of a LanSender broadcast limited to this app's package,
		// so only receivers within the app get it; nothing here waits for a reply or reports
		// failure.
		Intent intent = new Intent();

		intent.putExtra("data", data);
		intent.setAction("LanSender");
		intent.setPackage(_context.getPackageName());
		_context.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// The calls share one try block: if an unregister throws IllegalArgumentException because
		// that receiver is not registered, the remaining unregisters and the stopService call are
		// skipped.
		super.onDestroy();

		try {
			unregisterReceiver(tcp_wan);
			unregisterReceiver(tcp_lan);
			unregisterReceiver(acc);
			stopService(intent_lanservice);
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * <p>
	 * Bu metod ile layout icindeki componentlerin aktivitesi baslatilir.
	 * </p>
	 * 
	 * @param ll
	 * @param btn
	 */
	public void setEnable(LinearLayout ll, View btn) {
		// Mirror of setDisable over the same direct children; handler calls it after each matching
		// reply.
		ll.setEnabled(true);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View child = ll.getChildAt(i);

			if (btn == child)
				continue;
			child.setEnabled(true);
		}

	}

	/**
	 * <p>
	 * Bu metod .knx soy uzantisinda olan house dosyasini cekmek icin kullanilan metotdur
	 * </p>
	 * 
	 * @return House nesnesini dondurur; dosya yoksa veya bossa null
	 */
	public House getProjectFromKnx() {


		// Reads the account name again from pref_account_name, so that field must already be
		// assigned, as onCreate does before the first call.
		String account_name = pref_account_name.getString("account_name", "");

		/*
		 * SmartHome klasoru olusturulur.
		 */
		File dir = new File(Utils.smartHomePath);

		/*
		 * File eger mevcut degilse bu klasoru olustur!
		 */
		if (!dir.exists()) {

			dir.mkdir();
		}

		/*
		 * Hesap adiyla biten .knx dosyasi aranir.
		 */

		GenericExtFilter filter = new GenericExtFilter(account_name + ".knx");

		// listFiles returns null when the directory cannot be read, which is handled the same as
		// finding no match.
		File[] fileList = dir.listFiles(filter);

		if (fileList != null && fileList.length > 0) {

			// Only the first matching file is used; File.listFiles gives no ordering when several
			// names match.
			ArrayList<String> mArrayList = FileOperations.read(fileList[0]);

			/*
			 * Next, create a new house.
			 */
			if (mArrayList.size() == 0)
				return null;

			House house = new House();

			/*
			 * Satirlar # (ev), @ (oda) ve $ (cihaz) etiketlerine gore ayrilir.
			 */
			for (int i = 0; i < mArrayList.size(); i++) {
				// Line kinds: # sets the house name; @ adds a room whose first field is an integer
				// id and second its name, unless the line contains _Favs_parking_; $ adds a device
				// to the most recently added room. Other lines are ignored.
				String text = mArrayList.get(i);

				if (text.startsWith("#")) {
					// house
					String[] houseArray = text.substring(1).split(ATTRIBUTE_SEPERATOR);
					// Only the first underscore field becomes the house name; the rest of the line
					// is ignored.
					house.setName(houseArray[0]);
				}

				else if (text.startsWith("@") && !text.contains("_Favs_parking_")) {
					String[] roomArray = text.substring(1).split(ATTRIBUTE_SEPERATOR);

					// Every room gets the same room drawable.
					Room mRoom = new Room(Integer.parseInt(roomArray[0]), roomArray[1], getResources().getDrawable(R.drawable.room));
					house.addRoom(mRoom);
				}

				else if (text.startsWith("$")) {
					String[] deviceArray = text.substring(1).split(ATTRIBUTE_SEPERATOR);

					// A device line needs four underscore fields with the first and third numeric:
					// $1_Lamp_0_12:34=12:35 gives integers 1 and 0 and strings Lamp and
					// 12:34=12:35. Devices listed before any room are discarded.
					Device mDevice = new Device(Integer.parseInt(deviceArray[0]), deviceArray[1], Integer.parseInt(deviceArray[2]), deviceArray[3]);

					if (!house.getRooms().isEmpty())
						house.getRoomAt(house.getRooms().size() - 1).addDevice(mDevice);
				}
			}
			return house;
		}

		else {
			// A missing file shows a toast and returns null, which callers treat as nothing to
			// build; an empty file returns null without a toast.
			Toast.makeText(_context, R.string.file_not_found, Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * Accepts file names ending with the given text, case-sensitively; with the account name plus
	 * .knx it picks that account's house file.
	 */
	public class GenericExtFilter implements FilenameFilter {

		private String extension;

		public GenericExtFilter(String ext) {
			extension = ext;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(extension);
		}
	}

	/**
	 * Only logs receipt; the accounts broadcast has no further effect on this screen.
	 */
	public class AccountNameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.e("RECEIVER", "RECEIVER");
		}
	}

	/**
	 * A payload starting with STATUS is split on the two characters / and n, not on a line break,
	 * and each part after the first, except parts equal to STATUS, goes to handler separately; the
	 * whole payload is then also sent to handler, where it is parsed as one frame from its start.
	 * Afterwards a short thread posts to connectionHandler, which marks the connect button as
	 * connected.
	 */
	public class TcpConnectionReceiverLAN extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.e("tcp receiver", "tcp receiver");
			String value = intent.getStringExtra("data_lan");
			String[] arr = null;

			// Without a data_lan extra nothing is forwarded, but the connect button is still
			// marked below.
			if (value != null) {
				if (value.startsWith("STATUS")) {
					arr = value.split("/n");

					// Index 0 is skipped because it holds the STATUS prefix itself:
					// STATUS/naaaa…/naaaa… yields frames at indices 1 and 2.
					for (int i = 1; i < arr.length; i++) {
						if (arr[i].equals("STATUS")) {
							continue;
						}

						else {
							Message msg = new Message();
							Bundle bundle = new Bundle();

							bundle.putString("comingData", arr[i]);
							msg.setData(bundle);

							handler.sendMessage(msg);
						}
					}
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("comingData", value);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			// connectionHandler belongs to the main thread, so the button update runs there even
			// though it is posted from a new thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					connectionHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * WAN payloads are forwarded whole, without STATUS splitting, and do not change the connect
	 * button.
	 */
	public class TcpConnectionReceiverWAN extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String value = intent.getStringExtra("data_wan");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("comingData", value);
			msg.setData(bundle);
			handler.sendMessage(msg);

		}
	}

	/**
	 * The connect button's selected state shows that LAN data has arrived; onResume and onStop
	 * clear it.
	 */
	Handler connectionHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			connect.setSelected(true);
		}
	};

	/**
	 * VDC Thermostat icin sicaklik degerini 2 byte float olarak yollar.
	 * 
	 * @param address
	 * @param temparature
	 */
	private void setTempVdcThermostat(String address, float temparature) {
		int[] temperatureValue = new int[4];
		temperatureValue[0] = temperatureValue[1] = temperatureValue[2] = temperatureValue[3] = 0;

		// Encodes a 2-byte float: sign in bit 7 of the high byte, exponent in bits 6 to 3, an
		// 11-bit mantissa across bits 2 to 0 and the whole low byte, with value = mantissa *
		// 2^exponent / 100. Only elements 2 and 3 of the array are used.
		float temparatureCal = 100 * temparature;
		int maxVal = 2047;

		// Above 2047 hundredths the mantissa no longer fits in 11 bits, so it is halved and
		// exponent 1 is set in bit 3: 21.5 gives 2150, mantissa 1075, high 4 | 8 = 0x0C and low
		// 0x33. The largest value callers send, 30.0, becomes 1500, which fits.
		if (temparatureCal > maxVal) {
			int mul = (int) (temparatureCal / 2);
			temperatureValue[2] = mul >> 8;
			temperatureValue[2] |= (1 << 3);
			temperatureValue[3] = mul & 0xFF;
		}

		else if (temparatureCal >= 0) {
			// Up to 20.47 degrees the hundredths go straight into the mantissa with exponent 0:
			// 14.0 gives 1400, high 0x05, low 0x78.
			temperatureValue[2] = (int) temparatureCal >> 8;
			temperatureValue[3] = ((int) temparatureCal & 0xFF);
		}

		else {
			// Negative values store the two's complement of the hundredths in the mantissa bits
			// and set the sign bit with exponent 0: -1.0 gives 100, mask 0xFF9C, low 0x9C and high
			// 0x07 | 0x80 = 0x87, which getTemp decodes back to -1.0.
			int neg = (int) (-1 * temparatureCal);

			int mask = 0xffff ^ (neg - 1);

			temperatureValue[3] = mask & 0xFF;
			temperatureValue[2] = (mask >> 8) & 0x07;

			temperatureValue[2] = temperatureValue[2] | (1 << 7);
		}

		// Unlike setTemp, the frame is prefixed with VDCTHERMOSTATSETVALUE@ before broadcasting.
		sendSerialData("VDCTHERMOSTATSETVALUE" + SCENE_SEPERATOR
				+ prepareData2B(1, 8, address, temperatureValue[2], temperatureValue[3]));
	}

	/**
	 * <p>
	 * Bu metot 16'lik sistemdeki string degeri integer'a cevirir.
	 * </p>
	 * 
	 * @param hexString
	 * @return
	 */
	public int hexStringToInteger(String hexString) {
		// Accepts hex digits in either case; anything else throws NumberFormatException, and
		// handler does not catch it.
		return Integer.parseInt(hexString, 16);
	}

	/**
	 * <p>
	 * Bu metot bize bize sicakligi format etmek icin onemlidir. Metot Cihazdan
	 * gelen iki byte degiskeniyle mantissa ve exp degerlerini olusturur
	 * </p>
	 * 
	 * @param high
	 *            byte
	 * @param low
	 *            byte
	 * @return Temperature
	 */
	private float getTemp(int high, int low) {
		float temp;

		// Bit 7 is the sign. (high << 1) >> 4 equals high >> 3, which still carries the sign as
		// bit 4, and the mantissa is the low 3 bits of high followed by all of low. Example: 0x0C,
		// 0x1A gives exponent 1 and mantissa 4 * 256 + 26 = 1050, so 1050 * 2 / 100 = 21.0.
		int sign = (high >> 7);
		int exp = (high << 1) >> 4;
		int mant = (high & 0x07) << 8 | low;

		// For negative values the mantissa is a two's complement: subtracting 1 and inverting
		// gives the magnitude, which is cut to 11 bits, and the sign bit is masked out of the
		// exponent. 0x87, 0x9C gives magnitude 100 and exponent 0, so -1.0.
		if (sign != 0) {
			mant = (mant - 1);
			mant ^= 0xFFFF;
			mant = mant & 0x07FF;
			exp = exp & 0xF;
		}

		// Dividing by 100 undoes the hundredths scaling that setTemp and setTempVdcThermostat
		// apply.
		temp = (mant * (float) Math.pow(2, exp)) / 100.0f;

		if (sign != 0) {
			temp = -temp;
		}

		return temp;
	}

	/**
	 * Sicaklik degerini 2 byte float olarak yollar.
	 * 
	 * @param address
	 * @param temperature
	 */
	private void setTemp(String address, float temperature) {

		int[] temperatureValue = new int[4];
		temperatureValue[0] = temperatureValue[1] = temperatureValue[2] = temperatureValue[3] = 0;

		// Same encoding as setTempVdcThermostat, with the frame sent bare to the given write
		// address.
		float temparatureCal = 100 * temperature;
		int maxVal = 2047;

		if (temparatureCal > maxVal) {
			int mul = (int) (temparatureCal / 2);
			temperatureValue[2] = mul >> 8;
			temperatureValue[2] |= (1 << 3);
			temperatureValue[3] = mul & 0xFF;
		}

		else if (temparatureCal >= 0) {
			temperatureValue[2] = (int) temparatureCal >> 8;
			temperatureValue[3] = ((int) temparatureCal & 0xFF);
		}

		else {
			int neg = (int) (-1 * temparatureCal);

			int mask = 0xffff ^ (neg - 1);

			temperatureValue[3] = mask & 0xFF;
			temperatureValue[2] = (mask >> 8) & 0x07;

			temperatureValue[2] = temperatureValue[2] | (1 << 7);
		}

		// prepareData2B with type 1 and length 8 puts the high byte first: 21.5 to address 12:34
		// gives aaaa0901080104220c33.
		sendSerialData(prepareData2B(1, 8, address, temperatureValue[2], temperatureValue[3]));
	}

	@Override
	public void colorChanged(int color, ImageView image, String key) {

	}

	/**
	 * Returns one Scene per line of the scene file after the first, creating the file with a %
	 * header and four default scenes when it is absent. Each line is split on @ into a name, two
	 * more text fields and a device field; * or an empty device field means no devices, otherwise
	 * entries are split on $ and each entry on _ into five fields, the first and third numeric.
	 */
	public List<Scene> getSceneFromTxt() {

		List<Scene> mSceneList = new ArrayList<Scene>();
		File mFile = new File(Utils.sceneFilePath);

		/*
		 * Scene txt dosyasi yoksa, olustur ve varsayilan sahneleri ekle
		 */
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
				// The file gets the % header and four scenes with * in every device slot; if an
				// IOException occurs it is only printed and reading continues.
				FileOperations.addLine(mFile, "%");
				FileOperations.addLine(mFile, "Welcome" + SCENE_SEPERATOR + "welcome" + SCENE_SEPERATOR + "private" + SCENE_SEPERATOR + "*"
						+ SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR);
				FileOperations.addLine(mFile, "GoodBye" + SCENE_SEPERATOR + "goodbye" + SCENE_SEPERATOR + "private" + SCENE_SEPERATOR + "*"
						+ SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR);
				FileOperations.addLine(mFile, "Night" + SCENE_SEPERATOR + "night" + SCENE_SEPERATOR + "private" + SCENE_SEPERATOR + "*"
						+ SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR);
				FileOperations.addLine(mFile, "DayTime" + SCENE_SEPERATOR + "daytime" + SCENE_SEPERATOR + "private" + SCENE_SEPERATOR + "*"
						+ SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR + "*" + SCENE_SEPERATOR);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		List<String> mArrayList = FileOperations.read(mFile);
		// Starts at 1 to skip the header line.
		for (int i = 1; i < mArrayList.size(); i++) {

			// split drops trailing empty strings, so the default line
			// Welcome@welcome@private@*@*@*@*@*@ yields eight fields, the fourth being *.
			String[] sceneArray = mArrayList.get(i).split(SCENE_SEPERATOR);

			// Lines with a single field are skipped; a kept line needs at least four fields,
			// because index 3 is read next.
			if (sceneArray.length > 1) {
				Scene mScene = new Scene(sceneArray[0], sceneArray[1], sceneArray[2]);

				if (sceneArray[3].equals("*") || sceneArray[3].length() == 0) {

				} else {
					// The $ is escaped because split takes a regular expression.
					String[] deviceArray = sceneArray[3].split("\\" + DEVICE_SEPERATOR);

					for (int j = 0; j < deviceArray.length; j++) {
						String[] attributes = deviceArray[j].split(ATTRIBUTE_SEPERATOR);
						Device mDevice = new Device(Integer.parseInt(attributes[0]), attributes[1], Integer.parseInt(attributes[2]), attributes[3],
								attributes[4]);
						mScene.addDevice(mDevice);
					}
				}
				mSceneList.add(mScene);
			}

		}

		return mSceneList;
	}

	/**
	 * <p>
	 * Bu metot int degiskeni en az 2 basamakli hex String'e donusturur.
	 * </p>
	 * 
	 * @param data
	 *            int data
	 * @return data
	 */
	public String intToHexString(int data) {
		// Lowercase hex padded to two digits: 5 gives 05, 255 gives ff. Values above 255 give
		// three or more digits and shift every later field of a frame, so callers must keep inputs
		// within 0 to 255; a negative int gives eight digits.
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(data));
		if (sb.length() < 2) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/*
	 * "a:b" formatiyla gelen adresi 3 adet 2 basamakli hex degerden olusan
	 * string'e ceviriyor: a / 8, a % 8, b.
	 */
	public String prepareAddress(String address) {
		// Example: 12:34 gives 12 / 8 = 1, 12 - 8 = 4 and 34 = 0x22, so 010422. The input needs
		// integers on both sides of a colon, or parsing or indexing throws.
		StringBuilder newAddress = new StringBuilder();

		String[] splitAddress = address.split(":");

		int main = Integer.parseInt(splitAddress[0]);

		int secondLevel = main / 8;

		int thirdLevel = main - (secondLevel * 8);
		int address1 = Integer.parseInt(splitAddress[1]);

		StringBuilder sb1 = new StringBuilder();
		sb1.append(Integer.toHexString(secondLevel));
		if (sb1.length() < 2) {
			sb1.insert(0, '0');
		}

		StringBuilder sb2 = new StringBuilder();
		sb2.append(Integer.toHexString(thirdLevel));
		if (sb2.length() < 2) {
			sb2.insert(0, '0');
		}

		StringBuilder sb3 = new StringBuilder();
		sb3.append(Integer.toHexString(address1));
		if (sb3.length() < 2) {
			sb3.insert(0, '0');
		}

		newAddress.append(sb1).append(sb2).append(sb3);
		return newAddress.toString();
	}

	/**
	 * Builds an 18-character frame: aaaa, size, dataType, dataLenght, six address digits and data;
	 * note that the second argument, size, is written before the first. prepareData(1, 8, 0,
	 * "12:34", 1) gives aaaa08010001042201, from which handler reads the address at characters 10
	 * to 15 and the data at 16 to 17.
	 */
	public String prepareData(int dataType, int size, int dataLenght, String address, int data) {

		StringBuilder strData = new StringBuilder();

		String start = "aaaa";
		strData.append(start).append(intToHexString(size)).append(intToHexString(dataType)).append(intToHexString(dataLenght))
				.append(prepareAddress(address)).append(intToHexString(data));

		return strData.toString();
	}

	/**
	 * Sicaklik veri paketlerini hazirliyoruz. Format: aaaa 09 dataType
	 * dataLenght adres data1 data2
	 * 
	 * @param dataType
	 * @param dataLenght
	 * @param address
	 * @param data1
	 * @param data2
	 * @return
	 */
	public String prepareData2B(int dataType, int dataLenght, String address, int data1, int data2) {

		// Two data bytes make a 20-character frame; the size field is fixed at 09, so callers pass
		// no size.
		StringBuilder strData = new StringBuilder();

		String start = "aaaa";
		String size = "09";

		strData.append(start).append(size).append(intToHexString(dataType)).append(intToHexString(dataLenght)).append(prepareAddress(address))
				.append(intToHexString(data1)).append(intToHexString(data2));

		return strData.toString();
	}

	@Override
	public void onResume() {

		// The account name and its preferences are read again on every resume, so changes made
		// while the activity was in the background apply here.
		super.onResume();

		mTracker.setScreenName("SmartHome Ana Ekran");

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		pref_account_name = _context.getSharedPreferences("ACCOUNT", Activity.MODE_PRIVATE);
		String account_name = pref_account_name.getString("account_name", "");
		prefs = _context.getSharedPreferences(account_name, Activity.MODE_PRIVATE);
		// Both default to false for a new account, which leaves the service stopped.
		service_wan = prefs.getBoolean("wan", false);
		service_lan = prefs.getBoolean("lan", false);

		// The service is stopped and started again, not just started, whenever LAN or WAN is
		// enabled.
		if (service_lan || service_wan) {
			if (intent_lanservice != null) {
				stopService(intent_lanservice);
				startService(intent_lanservice);

			}
		}

		Log.e("service lan", "" + service_lan);
		Log.e("service wan", "" + service_wan);

		Log.e("RESUME", "RESUME");

		// The connect button starts unselected and is set again by connectionHandler when LAN data
		// arrives.
		connect.setSelected(false);
		pDialog = new ProgressDialog(_context);
		// Every page is removed before setDevices appends new ones; this also drops the pages
		// built in onCreate, and setDevices replaces mAddress with entries for the new views.
		deviceFlipper.removeAllViews();

		House mHouse = getProjectFromKnx();

		if (mHouse != null) {
			setDevices(mHouse);
			List<Room> roomList = mHouse.getRooms();

			mRoomListAdapter = new RoomListAdapter(roomList, R.layout.row_room_list, _context);

			// The flipper moves to the room index held in the adapter's static _position, so the
			// selected room stays shown after the rebuild.
			deviceFlipper.setDisplayedChild(RoomListAdapter._position);
			recyclerViewTop.setAdapter(mRoomListAdapter);
		}

		// The camera button is shown only when that package is installed; its click still checks
		// for a launch intent and shows a toast when there is none.
		if (appInstalledOrNot("com.galvonor.vipcam")) {
			findViewById(R.id.btn_vipcam).setVisibility(View.VISIBLE);
		}

		else {
			findViewById(R.id.btn_vipcam).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_vipcam).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.galvonor.vipcam");
				if (intent == null) {
					Toast.makeText(_context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onStop() {
		// Stopping the LAN service here means it does not keep running while the activity is
		// stopped; onResume starts it again when enabled.
		super.onStop();
		stopService(intent_lanservice);
		connect.setSelected(false);
		Log.e("STOP", "STOP");

	}

	private boolean appInstalledOrNot(String uri) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed or not
		// visible to this app, which is reported as false.
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}

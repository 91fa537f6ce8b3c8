/*
 * A started service that connects by TCP to a controller for one account, downloads that account's
 * project file and then its scene file, saves both, and stops itself. onStartCommand reads the
 * connection settings from the account's preferences and runs TcpClientConnection, which connects,
 * sends "GETKNXNEW" and starts a thread that polls the socket through checkdataisready. Each chunk
 * is posted to handler_knx until the project text contains "Favs". That handler saves the text,
 * sends "GETSCENE" and starts a second poll thread whose chunks go to the scene handler. The flags
 * knx_comming, scene_comming and stopped end each poll loop, and onDestroy sets stopped and closes
 * the shared socket.
 */
package com.galvonor.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvonor.operations.Utils;
import com.galvonor.smarthomemobile.FileWriterTask;
import com.galvonor.smarthomemobile.FileWriterTaskScene;
import com.galvonor.smarthomemobile.SettingsActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Timer;

public class ProjectFileService extends Service {
	/**
	 * The port is kept as text from preferences and parsed into local_port only in WAN mode.
	 */
	String port, ipAddress, account_name;
	public String username, password;
	public Boolean service_wan;
	private Timer timer_check_data;
	/**
	 * Set by onDestroy so that both polling loops exit on their next pass.
	 */
	private volatile Boolean stopped = false;
	SharedPreferences prefs, pref_account;
	private Socket socket;
	private BufferedReader in;
	private BufferedWriter out;
	TcpClientConnection tcp;
	int local_port = 6666;
	String accountNameTxt = "galvonor";
	/**
	 * Each flag keeps its polling thread looping while that file is expected; handler_knx clears
	 * the first and sets the second when the project file is complete.
	 */
	volatile Boolean knx_comming = false, scene_comming = false;
	/**
	 * Project file chunks are appended here on the main thread by handler_knx until the end marker
	 * appears.
	 */
	String knx_file = "";
	volatile String scene_file = "";
	Thread knxFileThread = new Thread();
	/**
	 * Requests go out as username@password_command, for example "user@pass_GETSCENE".
	 */
	private static String AUTHENTICATION_SEPERATOR = "@";
	private static String DATA_SEPERATOR = "_";
	private Thread tcp_client;
	private SharedPreferences settingsSharedPreferences;
	byte[] buffer;
	InputStream inputStream;
	ByteArrayOutputStream byteArrayOutputStream;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent en, int flags, int startId) {
		account_name = en.getStringExtra("data");
		accountNameTxt = account_name;
		// Settings are stored per account, in a preferences file named after the account passed in
		// the "data" extra.
		pref_account = getApplicationContext().getSharedPreferences(account_name, 0);
		Log.e("NAME", "" + account_name);
		settingsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		port = pref_account.getString("port", "6666");
		username = pref_account.getString("username", "galvonor");
		password = pref_account.getString("password", "123456");
		service_wan = pref_account.getBoolean("wan", false);
		Log.e("WAN", "" + service_wan);
		// WAN mode uses the stored port and remote_ip; otherwise the port is fixed at 6666 and
		// local_ip is used. For example, WAN with port "7000" gives local_port 7000.
		if (service_wan) {
			local_port = Integer.parseInt(port);
			ipAddress = pref_account.getString("remote_ip", "192.168.1.69");
		} else {
			local_port = 6666;
			ipAddress = pref_account.getString("local_ip", "192.168.1.69");
			Log.e("LOCAL IP", ipAddress);
		}
		// Android does not allow network I/O on the main thread, so the connection is opened in an
		// AsyncTask.
		tcp = new TcpClientConnection(getApplicationContext());
		tcp.execute();
		// If the system kills the process, the service is not recreated.
		return START_NOT_STICKY;
	}

	private class TcpClientConnection extends AsyncTask<String, Void, Socket> {
		private Context context;
		private String answer;
		private BufferedReader in;
		private BufferedWriter out;

		public TcpClientConnection(Context context) {
			this.context = context;
			// This assignment clears the outer service's socket, so doInBackground opens a new
			// connection; in and out here are the task's own fields.
			socket = null;
			in = null;
			out = null;
		}

		@Override
		protected Socket doInBackground(String... str) {
			try {
				Log.e("BAĞLANIYOR", "BAĞLANIYOR");
				Log.e("PORT", "" + local_port);
				Log.e("IP", "" + ipAddress);
				// A connection is opened only when no socket exists; otherwise the existing socket
				// is returned and nothing is sent.
				if (socket == null) {
					socket = new Socket(ipAddress, local_port);
					out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					Log.e("Bağlandı", "Bağlandı");
					sendsenkron("GETKNXNEW");
					// The flag is set before the thread starts so that its loop condition holds on
					// the first check.
					knx_comming = true;
					// Poll the socket until the whole project file has arrived
					new Thread(new Runnable() {
						@Override
						public void run() {
							// checkdataisready returns at once when nothing is buffered, so this
							// loop spins until a flag changes.
							while (knx_comming && !stopped) {
								checkdataisready("knx");
							}
							Log.e("BİTTİ", "BİTTİ");
						}
					}).start();
					return socket;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A socket that failed partway is closed and cleared before the service stops.
				if (socket != null) {
					try {
						socket.close();
						socket = null;
					} catch (IOException e0) {
						e0.printStackTrace();
					}
				}
				stopSelf();
			}
			return socket;
		}

		@Override
		protected void onPostExecute(Socket sock) {
		}
	}

	/**
	 * Reads whatever bytes are buffered now, up to 5096, decodes them as UTF-8 and posts them to
	 * the project or scene handler. Synchronized on the service, so the two polling threads never
	 * read at the same time.
	 */
	private synchronized void checkdataisready(String str_file) {
		try {
			if (socket != null) {
				inputStream = socket.getInputStream();
				// available() is checked first so that read() does not block this thread.
				if (inputStream.available() > 0) {
					String comingdata = "";
					byteArrayOutputStream = new ByteArrayOutputStream(5096);
					buffer = new byte[5096];
					int readByte = inputStream.read(buffer);
					// At end of stream read() returns -1, and an empty string is still posted to a
					// handler.
					if (readByte != -1) {
						byteArrayOutputStream.write(buffer, 0, readByte);
						comingdata += byteArrayOutputStream.toString("UTF-8");
					}
					// Once knx_comming is false, chunks read by either thread go to the scene
					// handler.
					if (str_file.equals("knx") && knx_comming) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("comingData", comingdata);
						message.setData(bundle);
						// Send the message
						handler_knx.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("comingData", comingdata);
						message.setData(bundle);
						// Send the message
						handler.sendMessage(message);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O error stops the service, and onDestroy then ends the polling loops.
			stopSelf();
		}
	}

	/**
	 * Prefixes the command with the credentials and writes it with no line ending. If no socket
	 * exists, it starts a new connection, and this command is not sent.
	 */
	private void sendsenkron(String data) {
		try {
			Socket socket = this.socket;
			if (socket != null) {
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				out.write(username + AUTHENTICATION_SEPERATOR + password + DATA_SEPERATOR + data);
				out.flush();
				// The password is masked in the log.
				Log.e("GIDEN DATA LAN>>>", username + AUTHENTICATION_SEPERATOR + "****" + DATA_SEPERATOR + data);
			} else {
				tcp = new TcpClientConnection(getApplicationContext());
				tcp.execute();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("project file kapandı", "file kapandı");
		// Setting stopped first makes both polling threads exit even if a flag is still true.
		stopped = true;
		try {
			if (socket != null) {
				Log.e("SOCKET CLOASE", "SOCKET CLOSE");
				socket.setSoTimeout(1000);
				socket.close();
				socket = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (timer_check_data != null) {
			timer_check_data.cancel();
			timer_check_data = null;
		}
		if (tcp != null) {
			tcp.cancel(true);
		}
		// Dismisses the progress dialog held by SettingsActivity, if one is showing.
		if (SettingsActivity.pd != null) {
			SettingsActivity.pd.dismiss();
		}
	}

	/**
	 * Rebroadcasts the "data" boolean, false if absent, as conn_status under the action
	 * "tcp_connection_lan".
	 */
	Handler connectionHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Boolean conn_status = msg.getData().getBoolean("data", false);
			Intent i = new Intent();
			i.putExtra("conn_status", conn_status);
			i.setAction("tcp_connection_lan");
			sendBroadcast(i);
		}
	};
	/**
	 * Runs on the main thread. It ignores chunks that begin with "aaaa" and appends the rest. When
	 * the text contains "Favs", it writes <account>.knx under the app's smart home path and
	 * switches to the scene download.
	 */
	Handler handler_knx = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			String coming = msg.getData().getString("comingData");
			if (!coming.startsWith("aaaa")) {
				knx_file += msg.getData().getString("comingData", "");
				Log.e("FILEEEE", knx_file);
				if (knx_file.contains("Favs")) {
					File mFile = new File(Utils.smartHomePath + File.separator + accountNameTxt + ".knx");
					new FileWriterTask(knx_file, getApplicationContext(), mFile).execute();
					knx_file = "";
					// Clearing knx_comming ends the project polling loop, and setting
					// scene_comming before the new thread starts lets the scene loop run.
					knx_comming = false;
					scene_comming = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request is sent from this worker thread, not from the handler's
							// main thread, because socket writes are not allowed on the main
							// thread.
							sendsenkron("GETSCENE");
							while (scene_comming && !stopped) {
								checkdataisready("scene");
							}
							Log.e("BİTTİ", "BİTTİ");
						}
					}).start();
				}
			}
		}
	};
	// Gathers the scene file data; once no more has come for a second, writes it and stops the service
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			scene_file += msg.getData().getString("comingData", "");
			// Each chunk saves a snapshot and starts a one-second timer thread; only a thread
			// whose snapshot still equals scene_file writes. For example, with chunk A at 0 s and
			// chunk B at 0.5 s, the first thread sees "AB" at 1 s and returns, and the second
			// thread writes "AB" at 1.5 s.
			final String data = scene_file;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!data.equals(scene_file)) {
						return;
					}
					Log.e("senaryo dosyası geldi", "senaryo dosyası geldi");
					File mFile = new File(Utils.sceneFilePath);
					new FileWriterTaskScene(data, getApplicationContext(), mFile).execute();
					// This ends the scene polling loop, and stopSelf then leads to onDestroy
					// closing the socket.
					scene_comming = false;
					stopSelf();
				}
			}).start();
		}
	};
}

/*
 * Keeps one TCP connection to a home controller for two-way traffic: commands arriving by
 * broadcast are written to it, and incoming data is polled, gathered and routed. onCreate reads
 * the current account's host, port and credentials from preferences. It starts connection tasks
 * that store the socket in a shared volatile field and announce themselves with a "CONNECTED"
 * message, and it schedules checkdataisready every 100 ms on a Timer thread. Each finished
 * response goes through handler to the main thread, which writes configuration or scene files or
 * rebroadcasts status lines as "tcp_connection_lan". LanReceiver feeds outgoing data to
 * sendsenkron in order and can change the account name used for file names.
 */
package com.galvonor.Service;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.TimerTask;

public class LANService extends Service {

    private BufferedReader in;
    /**
     * Shared by the main thread, the connection tasks, the polling timer and the serial-executor
     * writes. It is volatile so that a socket opened on a background thread is seen by the
     * readers, each of which copies it into a local first.
     */
    private volatile Socket socket;
    private SharedPreferences settingsSharedPreferences;
    private Thread tcp_client;
    private Boolean stopped = false;
    TcpClientConnection tcp;
    private LanReceiver lan_receiver;
    private BufferedWriter out;
    /**
     * Outgoing messages are framed as username@password_data; for example, user "u", password "p"
     * and data "ON" give "u@p_ON".
     */
    private static String AUTHENTICATION_SEPERATOR = "@";
    private static String DATA_SEPERATOR = "_";
    /**
     * timer_check_data drives the read polling, and both timers are cancelled in onDestroy.
     */
    private Timer timer_check_connection = new Timer(), timer_check_data = new Timer();
    public String username, password;
    String ipAddress;
    int local_port = 6666;
    SharedPreferences prefs;
    public Boolean service_wan;
    SharedPreferences pref_account;
    String port;
    /**
     * buffer, inputStream and byteArrayOutputStream carry a partly received response from one poll
     * to the next, and only checkdataisready uses them.
     */
    byte[] buffer;
    InputStream inputStream;
    ByteArrayOutputStream byteArrayOutputStream;
    ProgressDialog progressDialog;
    /**
     * Names the .knx file that incoming configuration is written to. It is set from preferences at
     * start and can be changed later by broadcasts.
     */
    String accountNameTxt = "homeuser";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /// Lan Receiver
        lan_receiver = new LanReceiver();
        IntentFilter tcp_filter_lan = new IntentFilter();
        tcp_filter_lan.addAction("LanSender");
        // The permission argument limits delivery to broadcasts from senders that hold that
        // permission.
        registerReceiver(lan_receiver, tcp_filter_lan, "com.galvonor.smarthomemobile.permission.LAN_SENDER", null);

        // The "ACCOUNT" file only records the current account name, which then selects the
        // per-account preferences file and also names the .knx file.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        String account_name = pref.getString("account_name", "");
        accountNameTxt = account_name;
        pref_account = getApplicationContext().getSharedPreferences(account_name, MODE_PRIVATE);
        settingsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        port = pref_account.getString("port", "6666");
        username = pref_account.getString("username", "homeuser");
        password = pref_account.getString("password", "PASSWORD_PLACEHOLDER");
        service_wan = pref_account.getBoolean("wan", false);
        Log.e("Lan açıldı","Lan açıldı");
        // In WAN mode the stored port string is parsed, so a non-numeric value throws
        // NumberFormatException. In LAN mode the port is always 6666.
        if (service_wan) {
            local_port = Integer.parseInt(port);
            ipAddress = pref_account.getString("remote_ip", "192.168.1.69");
        } else {
            local_port = 6666;
            ipAddress = pref_account.getString("local_ip", "192.168.1.69");
            Log.e("LOCAL IP",ipAddress);
        }
        tcp = new TcpClientConnection(getApplicationContext());
        tcp.execute();
        // poll the socket for incoming data
        timer_check_data.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkdataisready();
            }
        }, 100, 100);
        // This constructor closes and clears any socket the first task has already set, and the
        // task connects only if the field is null when its background step runs.
        tcp = new TcpClientConnection(getApplicationContext());
        tcp.execute();

    }

    /**
     * Each call does one step. If bytes are waiting, it reads at most 5120 of them into the
     * accumulator. Otherwise, if anything was gathered, it decodes it all as UTF-8, clears the
     * accumulator and posts the text to handler under "comingData". For example, 6000 bytes could
     * be read as 5120 and then 880, and the following empty poll sends them as one string. A pause
     * longer than one poll in the middle of a message splits it into two responses.
     */
    private void checkdataisready() {
        String response = "";
        try {
            Socket socket = this.socket;
            if (socket != null) {
                inputStream = socket.getInputStream();
                if (inputStream.available() > 0) {
                    // a message may come in several reads: they are gathered until a poll finds nothing more
                    if (byteArrayOutputStream == null) {
                        byteArrayOutputStream = new ByteArrayOutputStream(1024 * 5);
                    }
                    buffer = new byte[1024 * 5];
                    int read = inputStream.read(buffer);
                    // A result of -1 means the stream has ended, so nothing is appended.
                    if (read != -1) {
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                } else if (byteArrayOutputStream != null) {
                    response += byteArrayOutputStream.toString("UTF-8");
                    byteArrayOutputStream = null;
                    Log.e("response", response);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("comingData", response);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true only when the file's canonical parent is exactly the folder's canonical path. A
     * name containing separators or ".." that moves the file elsewhere, a nested subfolder, or an
     * IOException while resolving all give false.
     */
    private static boolean isInFolder(String folder, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(folder + File.separator).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes one framed message and flushes it, using a new writer on each call. With no socket
     * open, this data is dropped and a new connection task is started for later sends. An
     * IOException is only printed.
     */
    private void sendsenkron(String data) {
        try {
            Socket socket = this.socket;
            if (socket != null) {
                out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                out.write(username + AUTHENTICATION_SEPERATOR + password + DATA_SEPERATOR + data);
                out.flush();
                Log.e("GIDEN DATA LAN>>>", data);
            } else {
                tcp = new TcpClientConnection(getApplicationContext());
                tcp.execute();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is unregistered first so that no new sends are queued; then the socket is
     * closed and the polling and the last connection task are stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("lan kapandı","lan kapandı");
        unregisterReceiver(lan_receiver);

        stopped = true;
        try {
            if (socket != null) {
                Log.e("SOCKET CLOASE","SOCKET CLOSE");
                socket.setSoTimeout(1000);
                socket.close();
                socket = null;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (timer_check_data != null) {
            timer_check_data.cancel();
        }
        if (timer_check_connection != null) {
            timer_check_connection.cancel();
        }
        if (tcp != null) {
            tcp.cancel(true);
        }
    }

    /**
     * Turns the message's "data" boolean (false when absent) into a "tcp_connection_lan" broadcast
     * with a conn_status extra.
     */
    Handler connectionHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            Boolean conn_status = msg.getData().getBoolean("data", false);
            Intent i = new Intent();
            i.putExtra("conn_status", conn_status);
            i.setAction("tcp_connection_lan");
            sendBroadcast(i);

        }
    };
    /**
     * Created without a Looper while the service is built, so it runs on the main thread. It
     * routes each response by the first test that matches: "#" in the first two characters means a
     * configuration file, otherwise "%" anywhere means a scene file, otherwise status or output
     * text is rebroadcast. Anything else is dropped.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString("comingData", "");
            // Using Math.min keeps responses shorter than two characters from throwing in
            // substring.
            if (data.substring(0, Math.min(2, data.length())).contains("#")) {
                // The path check and the start of the writer task happen on a new thread instead
                // of the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("knx dosyası geldi", "knx dosyası geldi");
                        // accountNameTxt can be set by any permitted broadcast, so the resulting
                        // path is checked before anything is written.
                        File mFile = new File(Utils.smartHomePath + File.separator + accountNameTxt + ".knx");
                        if (!isInFolder(Utils.smartHomePath, mFile)) {
                            return;
                        }
                        new FileWriterTask(data, getApplicationContext(), mFile).execute();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            } else if (data.contains("%")) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("senaryo dosyası geldi", "senaryo dosyası geldi");
                        File scenearFile = new File(Utils.sceneFilePath);
                        new FileWriterTaskScene(data, getApplicationContext(), scenearFile).execute();
                    }
                });
                thread.start();
            } else if (data.startsWith("aa") || data.contains("STATUS")) {
                // A response that starts with "aa" may hold several lines, and each becomes its
                // own broadcast; for example, "aa1\naa2" gives two intents with data_lan "aa1" and
                // "aa2". A STATUS response that does not start with "aa" is sent whole.
                if (data.startsWith("aa")) {
                    String[] lines = data.split("\n");
                    for (int j = 0; j < lines.length; j++) {
                        Intent i = new Intent();
                        i.putExtra("data_lan", lines[j]);
                        i.setAction("tcp_connection_lan");
                        sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.putExtra("data_lan", data);
                    i.setAction("tcp_connection_lan");
                    sendBroadcast(i);
                }
            } else if (data.contains("OUTPUT")) {
                Log.e("j",data);
                Intent i = new Intent();
                i.putExtra("data_lan", data);
                i.setAction("tcp_connection_lan");
                sendBroadcast(i);
            }
        }
    };


    /**
     * Opens the socket on a background thread. The result matters only through the outer socket
     * field, since onPostExecute does nothing.
     */
    private class TcpClientConnection extends AsyncTask<String, Void, Socket> {

        private String answer;
        private BufferedWriter out;
        private BufferedReader in;
        private Context context;

        public TcpClientConnection(Context context) {
            this.context = context;
            // a connection that an earlier task has made is closed, not left open
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
            in = null;
            out = null;
        }

        @Override
        protected Socket doInBackground(String... params) {
            try {
                Log.e("BAĞLANIYOR", "BAĞLANIYOR");
                Log.e("PORT",local_port+"");
                Log.e("IP",ipAddress+"");
                // Skips connecting when another task has already set the socket.
                if (socket == null) {
                    socket = new Socket(ipAddress, local_port);
                    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Sent first so that the controller gets the credentials as soon as the link
                    // opens. It goes through sendsenkron, which reads the socket field that was
                    // just set.
                    sendsenkron("CONNECTED");
                    Log.e("BAĞLANDI", "BAĞLANDI");
                }

            } catch (IOException e) {

                e.printStackTrace();
                // If stream setup or the greeting fails after the connect, the socket is closed
                // and cleared, so the next send starts a retry.
                if (socket != null) {
                    try {
                        socket.close();
                        socket = null;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                }
            }
            return socket;
        }

        @Override
        protected void onPostExecute(Socket result) {

        }
    }

    /**
     * Receives the "LanSender" broadcasts registered in onCreate, carrying outgoing data, an
     * account name, or both.
     */
    public class LanReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            String account_name = intent.getStringExtra("account_name");
            if (data != null) {
                // the socket is written off the main thread, in the order the data came
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendsenkron(data);
                    }
                });
            }
            // Changes which .knx file later configuration data is written to.
            if (account_name != null) {
                accountNameTxt = account_name;
            }
        }
    }
}

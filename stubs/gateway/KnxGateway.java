/*
 * Stand-in for the KNX gateway, the device that the app talks to over TCP and that commands the
 * house's bus. It keeps the last value written to each group address and generic output, answers
 * the app's requests from them, serves the project and scene files, and pushes each line typed on
 * its console to every client. It listens on 127.0.0.1 only.
 *
 *   java stubs/gateway/KnxGateway.java PORT USER PASSWORD PROJECT_FILE SCENE_FILE
 */
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class KnxGateway {

	private final ServerSocket server;
	private final String credentials;
	private final String projectFile;
	private final String sceneFile;
	/** Last write frame of each group address (six hex digits). */
	private final Map<String, String> frames = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Last value of each generic output. */
	private final Map<String, String> outputs = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The connections that are open. */
	public final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** Every message accepted, without its credentials, in the order they came. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public KnxGateway(int port, String user, String password, String projectFile, String sceneFile) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.credentials = user + "@" + password + "_";
		this.projectFile = projectFile;
		this.sceneFile = sceneFile;
		Thread acceptor = new Thread(this::accept, "gateway-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws IOException {
		KnxGateway gateway = new KnxGateway(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
		System.out.println("gateway listening on 127.0.0.1:" + args[0]);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null;) {
			gateway.push(line);
		}
	}

	/** Sends a console line to every client: "knx" and "scenes" send the project and scene files. */
	public void push(String line) throws IOException {
		String text = line.equals("knx") ? read(projectFile) : line.equals("scenes") ? read(sceneFile) : line;
		for (Socket client : clients) {
			send(client, text);
		}
	}

	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				System.out.println("client " + client.getRemoteSocketAddress());
				Thread reader = new Thread(() -> serve(client), "gateway-client");
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
			System.out.println("gateway closed");
		}
	}

	private void serve(Socket client) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = client.getInputStream();
			for (int n; (n = in.read(buffer)) != -1;) {
				String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
				if (!text.startsWith(credentials)) {
					System.out.println("refused: " + text);
					continue;
				}
				// Messages come one after another with nothing between them.
				List<String> frameAnswers = new ArrayList<>();
				for (String message : text.substring(credentials.length()).split(Pattern.quote(credentials))) {
					System.out.println("<- " + message);
					received.add(message);
					String answer = answer(client, message);
					if (answer != null) {
						frameAnswers.add(answer);
					}
				}
				if (!frameAnswers.isEmpty()) {
					// Each frame ends with "\n", so that answers that reach the app in one read stay apart.
					send(client, String.join("\n", frameAnswers) + "\n");
				}
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("client gone: " + e.getMessage());
		}
		clients.remove(client);
	}

	/** Answers one message: a KNX frame is returned to be sent with the others of its read. */
	private String answer(Socket client, String message) throws IOException, InterruptedException {
		if (message.startsWith("aaaa")) {
			return frame(message);
		} else if (message.startsWith("VDCTHERMOSTATSETVALUE@") || message.startsWith("VDCTHERMOSTATSETSTATUS@")) {
			return frame(message.substring(message.indexOf('@') + 1));
		} else if (message.equals("GETKNXNEW")) {
			send(client, read(projectFile));
		} else if (message.equals("GETSCENE")) {
			send(client, read(sceneFile));
		} else if (message.equals("CONNECTED")) {
			StringBuilder status = new StringBuilder("STATUS");
			synchronized (frames) {
				frames.values().forEach(frame -> status.append("/n").append(frame));
			}
			send(client, status.toString());
		} else if (message.equals("OUTPUTGENERICSTATUS")) {
			List<String> answers = new ArrayList<>();
			synchronized (outputs) {
				outputs.forEach((output, value) -> answers.add("OUTPUTGENERIC@" + output + "@" + value));
			}
			for (String answer : answers) {
				send(client, answer);
				// The app reads every 100 ms and handles one such message at a time.
				Thread.sleep(300);
			}
		} else if (message.startsWith("OUTPUTGENERIC@")) {
			String[] parts = message.split("@");
			outputs.put(parts[1], parts[2]);
			send(client, message);
		}
		// SCENARIO<name>, IR<code> and OUTPUTELEVATOR@<output> are only logged.
		return null;
	}

	/**
	 * "aaaa" + size + type + length + address + data: a write (type 01) stores the frame and is
	 * answered as it is; a read (type 00) is answered with the address's stored data, zeros when
	 * none.
	 */
	private String frame(String frame) {
		String address = frame.substring(10, 16);
		if (frame.startsWith("01", 6)) {
			frames.put(address, frame);
			return frame;
		}
		String stored = frames.get(address);
		return frame.substring(0, 16) + (stored != null ? stored.substring(16) : frame.substring(16).replaceAll(".", "0"));
	}

	private void send(Socket client, String text) throws IOException {
		System.out.println("-> " + text);
		OutputStream out = client.getOutputStream();
		synchronized (out) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}
}

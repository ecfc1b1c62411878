/*
 * Stand-in for the Dorderia back end, which can't be had here: a small HTTP server on loopback that
 * registers the SDK's test devices and stores the events that it reports, printing each request.
 * Start it with: java stubs/backend/DorderiaBackend.java PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DorderiaBackend {

	/** Registered test devices: name to push token ("" without one). */
	public final Map<String, String> testDevices = new ConcurrentHashMap<>();

	/** The JSON events, as they were posted. */
	public final List<String> events = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public DorderiaBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/v1/test_device", this::addTestDevice);
		server.createContext("/report/events/", this::storeEvent);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void addTestDevice(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		String name = query.get("name");
		if (name == null || name.isEmpty()) {
			answer(exchange, 400, "{\"error\":\"name is required\"}");
			return;
		}
		String pushToken = query.getOrDefault("push_token", "");
		testDevices.put(name, pushToken);
		answer(exchange, 200, "{\"name\":" + quote(name) + ",\"push_token\":" + quote(pushToken) + "}");
	}

	private void storeEvent(HttpExchange exchange) throws IOException {
		String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (event.isEmpty()) {
			answer(exchange, 400, "{\"error\":\"empty event\"}");
			return;
		}
		events.add(event);
		answer(exchange, 200, event);
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20) {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		DorderiaBackend backend = new DorderiaBackend(Integer.parseInt(args[0]));
		System.out.println("Dorderia back end stand-in on http://127.0.0.1:" + backend.getPort());
	}
}

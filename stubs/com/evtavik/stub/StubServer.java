package com.evtavik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the merchant backend, which can't be had here: one JDK HTTP server on 127.0.0.1
 * answers both addresses the app names (the named services at doPost.ashx?action=NAME, which take a
 * JSON body, and the MService calls, which take a form body whose "type" selects the call). The app
 * reaches it only through the JVM's http.proxyHost/http.proxyPort settings, so the requests arrive
 * in absolute form and no fixed address is ever connected to. Its data (merchants, versions,
 * vouchers, cards, records, authorizations) comes from stub-data.json beside this file and lives in
 * memory; every answer is computed from that data and the request.
 *
 * Start it by hand: mvn -q compile exec:java -Dexec.mainClass=com.evtavik.stub.StubServer [-Dexec.args=PORT]
 */
public final class StubServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18080;

	/** A named service: gets the JSON body, returns the answer object (written as JSON). */
	public interface Action {
		Object handle(JsonObject body) throws Exception;
	}

	/** An MService call: gets the form values as sent, returns the answer object. */
	public interface Service {
		Object handle(Map<String, String> form) throws Exception;
	}

	private static StubServer instance;

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Map<String, byte[]> resources = new HashMap<String, byte[]>();
	private JsonObject data;

	private StubServer(int port) throws IOException {
		reset();
		LoginActions.register(this);
		PaymentActions.register(this);
		VoucherActions.register(this);
		CardActions.register(this);
		TradingListActions.register(this);
		BenefitActions.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server on the port, or returns the one already running. */
	public static synchronized StubServer start(int port) throws IOException {
		if (instance == null) {
			instance = new StubServer(port);
		}
		return instance;
	}

	public static synchronized StubServer get() {
		return instance;
	}

	public synchronized void stop() {
		server.stop(0);
		instance = null;
	}

	/** Loads the data file again, dropping every change made since. */
	public synchronized void reset() {
		InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public synchronized JsonObject data() {
		return data;
	}

	public void action(String name, Action action) {
		actions.put(name, action);
	}

	public void service(String type, Service service) {
		services.put(type, service);
	}

	public void resource(String path, byte[] body) {
		resources.put(path, body);
	}

	/** The merchant whose uId or oId is the key, or null. */
	public JsonObject merchant(String key) {
		for (JsonElement e : data().getAsJsonArray("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (key != null && (key.equals(text(m, "uId")) || key.equals(text(m, "oId")))) {
				return m;
			}
		}
		return null;
	}

	/** The first row of the data array whose key member is the value, or null. */
	public JsonObject find(String array, String key, String value) {
		for (JsonElement e : data().getAsJsonArray(array)) {
			JsonObject row = e.getAsJsonObject();
			if (value != null && value.equals(text(row, key))) {
				return row;
			}
		}
		return null;
	}

	/** The time as the data keeps it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/** A string member, or null when absent. */
	public static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static Map<String, Object> ok(Object data, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "1");
		answer.put("msg", msg);
		answer.put("data", data);
		return answer;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "0");
		answer.put("msg", msg);
		return answer;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		byte[] answer = null;
		String contentType = "application/json; charset=UTF-8";
		try {
			synchronized (this) {
				if (path.endsWith("/doPost.ashx")) {
					Action action = actions.get(query(uri.getRawQuery()).get("action"));
					if (action != null) {
						JsonObject json = body.trim().isEmpty() ? new JsonObject()
								: JsonParser.parseString(body).getAsJsonObject();
						answer = gson.toJson(action.handle(json)).getBytes(StandardCharsets.UTF_8);
					}
				} else if (path.endsWith("/MService")) {
					Map<String, String> form = query(body);
					Service service = services.get(form.get("type"));
					if (service != null) {
						answer = gson.toJson(service.handle(form)).getBytes(StandardCharsets.UTF_8);
					}
				} else if (resources.containsKey(path)) {
					answer = resources.get(path);
					contentType = "application/octet-stream";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
		}
		exchange.close();
	}

	/** Splits a=1&b=2 as the app sends it, form-encoded. */
	private static Map<String, String> query(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("stand-in backend listening on 127.0.0.1:" + port);
	}
}

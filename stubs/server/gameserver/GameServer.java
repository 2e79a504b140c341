/* Stand-in for the game's server (the PHP endpoints on btr-server.example, racing-server.example
 * and carserver.example), which is not part of this program: a small HTTP server on 127.0.0.1
 * that keeps users, their cars and pending challenges in memory, filled by whoever starts it, and
 * answers getCar.php, registCar.php, vsList.php, clearState.php and files/<id>.jpg from that data.
 * Starting it points the JVM's http.proxyHost / http.proxyPort at it, so the app's URLs reach it
 * as they are; stop() takes them back. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private static final String[] CAR_FIELDS = { "model", "cc", "engine", "wheel", "aero", "exhaust", "etc" };

	private final HttpServer server;
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, JSONObject> cars = new HashMap<>();
	private final Set<List<String>> challenges = new HashSet<>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	public synchronized void putUser(String id, String name, int win, int lose, int point, int rank)
			throws JSONException {
		users.put(id, new JSONObject().put("id", id).put("name", name).put("win", win).put("lose", lose)
				.put("point", point).put("vs_rank", rank));
	}

	/** Stores a car under the user's id; values are in the order model, cc, engine, wheel, aero, exhaust, etc. */
	public synchronized void putCar(String id, String... values) throws JSONException {
		JSONObject car = new JSONObject().put("id", id);
		for (int i = 0; i < CAR_FIELDS.length; i++) car.put(CAR_FIELDS[i], values[i]);
		cars.put(id, car);
	}

	public synchronized JSONObject car(String id) {
		return cars.get(id);
	}

	public synchronized void putChallenge(String id, String target) {
		challenges.add(List.of(id, target));
	}

	public synchronized boolean hasChallenge(String id, String target) {
		return challenges.contains(List.of(id, target));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		try {
			if (path.startsWith("/files/") && path.endsWith(".jpg")) {
				boolean known;
				synchronized (this) {
					known = users.containsKey(path.substring(7, path.length() - 4));
				}
				reply(exchange, known ? 200 : 404, "image/jpeg", known ? picture() : new byte[0]);
				return;
			}
			JSONObject answer = answer(path, params);
			if (answer == null) {
				reply(exchange, 404, "text/plain", new byte[0]);
			} else {
				reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
		String id = params.get("id");
		switch (path) {
		case "/getCar.php":
			JSONObject car = cars.get(id);
			return car == null ? new JSONObject().put("success", 0)
					: new JSONObject().put("success", 1).put("car", new JSONArray().put(car));
		case "/registCar.php":
			JSONObject stored = new JSONObject().put("id", id);
			for (String field : CAR_FIELDS) stored.put(field, params.getOrDefault(field, ""));
			cars.put(id, stored);
			return new JSONObject().put("success", 1);
		case "/vsList.php":
			List<JSONObject> rows = new ArrayList<>(users.values());
			rows.sort(Comparator.comparingInt(row -> row.optInt("vs_rank")));
			return new JSONObject().put("success", 1).put("products", new JSONArray(rows));
		case "/clearState.php":
			String target = params.get("target");
			if (!challenges.remove(List.of(String.valueOf(id), String.valueOf(target)))) {
				return new JSONObject().put("success", 0);
			}
			JSONObject cleared = new JSONObject().put("id", id).put("target", target);
			return new JSONObject().put("success", 1).put("car", new JSONArray().put(cleared));
		default:
			return null;
		}
	}

	/** A plain placeholder picture: one solid square. */
	private static byte[] picture() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x3366CC));
		graphics.fillRect(0, 0, 64, 64);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

// A stand-in for the app's API server (https://api.example), used by tests and the start command.
// It serves the data files beside this source (games.json, banners.json, preload.json, share.json,
// review.json, img/) and checks clients against CLIENT_ID / CLIENT_SECRET in src/main/AndroidManifest.xml.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiServer {

	public static final Path DEFAULT_DATA_DIR = Path.of("stubs/api/apistub");
	public static final Path MANIFEST = Path.of("src/main/AndroidManifest.xml");

	private final Path dataDir;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "api-stub");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, String> manifestMeta = new LinkedHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final List<Map<String, String>> stats = new ArrayList<>();

	private ApiServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		// read once, before serving: the client values in the manifest's meta-data
		Matcher m = Pattern.compile("<meta-data\\s+android:name=\"(\\w+)\"\\s+android:value=\"([^\"]*)\"")
				.matcher(Files.readString(MANIFEST));
		while (m.find()) {
			manifestMeta.put(m.group(1), m.group(2));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static ApiServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA_DIR);
	}

	public static ApiServer start(int port, Path dataDir) throws IOException {
		return new ApiServer(port, dataDir);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Map<String, String>> stats() {
		synchronized (stats) {
			return new ArrayList<>(stats);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = params(ex);
			boolean postOnly = path.equals("/oauth/access-token") || path.equals("/stats");
			if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
			} else if (postOnly && !ex.getRequestMethod().equals("POST")) {
				send(ex, 405, error("method_not_allowed", ex.getRequestMethod() + " " + path));
			} else if (path.equals("/oauth/access-token")) {
				accessToken(ex, params);
			} else if (!tokens.contains(params.getOrDefault("access_token", ""))) {
				send(ex, 401, error("invalid_token", "missing or unknown access_token"));
			} else {
				route(ex, path, params);
			}
		} catch (Exception e) {
			send(ex, 500, error("server_error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> params) throws Exception {
		switch (path) {
			case "/banner" -> send(ex, 200, object("data", read("banners.json")));
			case "/game" -> games(ex, params);
			case "/app/review-status" -> send(ex, 200, (JSONObject) read("review.json"));
			case "/res/share" -> send(ex, 200, object("data", read("share.json")));
			case "/preload" -> preload(ex);
			case "/stats" -> {
				Map<String, String> report = new LinkedHashMap<>(params);
				report.remove("access_token");
				int count;
				synchronized (stats) {
					stats.add(Collections.unmodifiableMap(report));
					count = stats.size();
				}
				System.out.println("stats: type=" + report.get("type") + " game_id=" + report.get("game_id")
						+ " device_id=" + report.get("device_id"));
				send(ex, 200, object("code", 0, "message", "ok", "count", count));
			}
			default -> send(ex, 404, error("not_found", "no such path: " + path));
		}
	}

	private void accessToken(HttpExchange ex, Map<String, String> params) throws Exception {
		String id = manifestMeta.get("CLIENT_ID"), secret = manifestMeta.get("CLIENT_SECRET");
		if (id == null || secret == null) {
			send(ex, 500, error("server_error", "CLIENT_ID or CLIENT_SECRET meta-data missing in " + MANIFEST));
		} else if (!"client_credentials".equals(params.get("grant_type"))) {
			send(ex, 401, error("invalid_client", "grant_type must be client_credentials"));
		} else if (!id.equals(params.get("client_id")) || !secret.equals(params.get("client_secret"))) {
			send(ex, 401, error("invalid_client", "unknown client_id or wrong client_secret"));
		} else {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			send(ex, 200, object("access_token", token, "token_type", "Bearer", "expires_in", 7200));
		}
	}

	private void games(HttpExchange ex, Map<String, String> params) throws Exception {
		int page, perPage;
		try {
			page = Integer.parseInt(params.getOrDefault("page", "1"));
			perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
		} catch (NumberFormatException e) {
			page = perPage = 0;
		}
		if (page < 1 || perPage < 1) {
			send(ex, 400, error("invalid_request", "page and per_page must be positive integers"));
			return;
		}
		JSONArray games = (JSONArray) read("games.json"), data = new JSONArray();
		int total = games.length();
		long from = (long) (page - 1) * perPage;
		for (long i = from; i < Math.min(from + perPage, total); i++)
			data.put(games.get((int) i));
		boolean empty = data.length() == 0;
		send(ex, 200, object("total", total, "per_page", perPage, "current_page", page,
				"last_page", Math.max(1, ((long) total + perPage - 1) / perPage),
				"from", empty ? JSONObject.NULL : from + 1, "to", empty ? JSONObject.NULL : from + data.length(), "data", data));
	}

	// The first preload.json "games" games give their page urls and icons, the banners their images.
	private void preload(HttpExchange ex) throws Exception {
		JSONObject conf = (JSONObject) read("preload.json");
		JSONArray games = (JSONArray) read("games.json"), banners = (JSONArray) read("banners.json");
		JSONArray urls = new JSONArray(), images = new JSONArray();
		for (int i = 0; i < Math.min(conf.getInt("games"), games.length()); i++) {
			urls.put(games.getJSONObject(i).getString("url"));
			addOnce(images, games.getJSONObject(i).getString("ico"));
		}
		for (int i = 0; i < banners.length(); i++)
			addOnce(images, banners.getJSONObject(i).getString("image"));
		send(ex, 200, object("games", urls, "images", images, "links", conf.getJSONArray("links")));
	}

	private static void addOnce(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value))
				return;
		}
		array.put(value);
	}

	private void image(HttpExchange ex, String name) throws IOException {
		Path file = dataDir.resolve("img").resolve(name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !Files.isRegularFile(file)) {
			send(ex, 404, error("not_found", "no such image: " + name));
			return;
		}
		byte[] body = Files.readAllBytes(file);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	// Query values are taken as sent (the app does not encode them); a form body is URL-decoded.
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			split(query, params, false);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!body.isEmpty())
			split(body, params, true);
		return params;
	}

	private static void split(String text, Map<String, String> params, boolean decode) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode ? URLDecoder.decode(key, StandardCharsets.UTF_8) : key,
					decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
		}
	}

	private Object read(String name) throws Exception {
		return new JSONTokener(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8)).nextValue();
	}

	private static JSONObject object(Object... keysAndValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return json;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject error(String error, String message) {
		return object("error", error, "message", message);
	}

	private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
		// org.json writes "/" as "\/"; plain slashes keep the urls readable and are the same JSON.
		byte[] body = json.toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}

/*
 * Stand-in for the game's API server, which is not public: a small HTTP server on this machine
 * that answers every action of requires.connections in the formats that the app reads. Players,
 * points, activity and played stories live in memory while it runs; the stories come from
 * stories.json beside it. Start it alone with: java ... apiserver.ApiServer [port]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	static class Player {
		int id;
		String name, pass, email;
		int points;
		LinkedHashSet<Integer> played = new LinkedHashSet<Integer>();
	}

	private final List<Player> players = new ArrayList<Player>();
	private final Map<String, Integer> activity = new HashMap<String, Integer>();
	private final JSONArray stories;
	private HttpServer server;

	public ApiServer() throws IOException, JSONException {
		InputStream in = ApiServer.class.getResourceAsStream("/stories.json");
		stories = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
	}

	/* Starts on the given port of this machine (0: any free one) and returns the API's base address. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api", this::handle);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/api?action=";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		String base = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server: " + base);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String body;
		synchronized (this) {
			try {
				body = answer(q.getOrDefault("action", ""), q);
			} catch (JSONException | RuntimeException e) {
				body = "error";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String action, Map<String, String> q) throws JSONException {
		Player player = find(p -> String.valueOf(p.id).equals(q.get("player")));
		String key = q.get("player") + "/" + q.get("ID");
		switch (action) {
		case "login":
			Player known = find(p -> p.name.equals(q.get("player")) && p.pass.equals(q.get("pass")));
			if (known == null) {
				return "error";
			}
			JSONObject row = new JSONObject().put("ID", known.id).put("name", known.name);
			return new JSONObject().put("Player", new JSONArray().put(row)).toString();
		case "register":
			if (!isEmail(q.get("email"))) {
				return "error email";
			}
			if (find(p -> p.name.equals(q.get("player"))) != null || find(p -> p.email.equalsIgnoreCase(q.get("email"))) != null) {
				return "error";
			}
			Player added = new Player();
			added.id = players.size() + 1;
			added.name = q.get("player");
			added.pass = q.get("pass");
			added.email = q.get("email");
			players.add(added);
			return "Jugador " + added.name + " registrado. Ya puedes entrar";
		case "pass":
			return find(p -> p.email.equalsIgnoreCase(q.get("email"))) == null ? "error" : "Te hemos enviado tu contraseña por email";
		case "update":
			String email = q.get("email");
			if (!"0".equals(email)) {
				if (!isEmail(email)) {
					return "error email";
				}
				Player owner = find(p -> p.email.equalsIgnoreCase(email));
				if (owner != null && owner != player) {
					return "error";
				}
				player.email = email;
			}
			if (!"0".equals(q.get("pass"))) {
				player.pass = q.get("pass");
			}
			return "ok";
		case "info":
			JSONObject info = new JSONObject().put("NAME", player.name).put("POINTS", player.points);
			return new JSONObject().put("PLAYER", new JSONArray().put(info)).toString();
		case "pointssum":
			player.points += Integer.parseInt(q.get("number"));
			return "ok";
		case "ranking":
			List<Player> sorted = new ArrayList<Player>(players);
			sorted.sort((a, b) -> b.points - a.points);
			JSONArray ranking = new JSONArray();
			for (Player r : sorted) {
				ranking.put(new JSONObject().put("display_name", r.name).put("user_points", r.points));
			}
			return new JSONObject().put("Ranking", ranking).toString();
		case "stories":
			JSONArray list = new JSONArray();
			for (int i = 0; i < stories.length(); i++) {
				JSONObject s = stories.getJSONObject(i);
				list.put(new JSONObject().put("ID", s.getInt("ID")).put("title", s.getString("title"))
						.put("description", s.getString("description")));
			}
			return new JSONObject().put("Stories", list).toString();
		case "story":
			return new JSONObject().put("Story", new JSONArray().put(story(Integer.parseInt(q.get("ID"))))).toString();
		case "activity":
			Integer question = activity.get(key);
			return question == null ? "No hay actividad" : String.valueOf(question);
		case "activitycreate":
			activity.put(key, 0);
			return "ok";
		case "activityupdate":
			activity.put(key, Integer.valueOf(q.get("question")));
			return "ok";
		case "activitydelete":
			activity.remove(key);
			return "ok";
		case "storyend":
			player.played.add(Integer.valueOf(q.get("ID")));
			return "ok";
		case "favorites":
			JSONArray favorites = new JSONArray();
			for (Integer id : player.played) {
				favorites.put(new JSONObject().put("ID", id).put("title", story(id).getString("title"))
						.put("resuelto", "Jugada"));
			}
			return new JSONObject().put("Favorites", favorites).toString();
		default:
			return "error";
		}
	}

	private JSONObject story(int id) throws JSONException {
		for (int i = 0; i < stories.length(); i++) {
			if (stories.getJSONObject(i).getInt("ID") == id) {
				return stories.getJSONObject(i);
			}
		}
		throw new JSONException("No story " + id);
	}

	private static boolean isEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private Player find(Predicate<Player> match) {
		for (Player p : players) {
			if (match.test(p)) {
				return p;
			}
		}
		return null;
	}
}

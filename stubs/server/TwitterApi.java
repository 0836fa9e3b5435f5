package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Replacement of the two Twitter API v1.1 endpoints the app calls (through the TwitterApiClient
 * stand-in, at the base URL a test or run sets on TwitterCore), answering JSON from data/twitter:
 * followers/list.json?user_id=N from followers/N.json (no users for a user it doesn't hold; "{base}" in it
 * becomes this server's base URL, so the profile images are served here too), and
 * statuses/show.json?id=N from statuses/N.json.
 * Like Twitter's, both answer 401 to a request without an Authorization header.
 */
public class TwitterApi {

	static void register(BackendServer s) {
		s.http.createContext("/1.1/followers/list.json", ex -> {
			if (!authorized(s, ex)) return;
			String id = BackendServer.query(ex).getOrDefault("user_id", "");
			Path file = s.data.resolve("twitter/followers/" + id + ".json");
			boolean held = id.matches("\\d+") && Files.isRegularFile(file);
			json(ex, 200, held ? Files.readString(file).replace("{base}", s.baseUrl()) : "{\"users\":[],\"next_cursor\":0}");
		});
		s.http.createContext("/1.1/statuses/show.json", ex -> {
			if (!authorized(s, ex)) return;
			String id = BackendServer.query(ex).getOrDefault("id", "");
			Path file = s.data.resolve("twitter/statuses/" + id + ".json");
			if (!id.matches("\\d+") || !Files.isRegularFile(file)) {
				json(ex, 404, "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
				return;
			}
			json(ex, 200, Files.readString(file));
		});
	}

	static boolean authorized(BackendServer s, HttpExchange ex) throws IOException {
		s.log(ex);
		if (ex.getRequestHeaders().getFirst("Authorization") != null) return true;
		json(ex, 401, "{\"errors\":[{\"code\":215,\"message\":\"Bad Authentication data.\"}]}");
		return false;
	}

	static void json(HttpExchange ex, int status, String body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		BackendServer.send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}
}

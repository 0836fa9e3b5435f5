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
			String followers = held(s, "followers", BackendServer.query(ex).getOrDefault("user_id", ""));
			json(ex, 200, followers != null ? followers : "{\"users\":[],\"next_cursor\":0}");
		});
		s.http.createContext("/1.1/statuses/show.json", ex -> {
			if (!authorized(s, ex)) return;
			String status = held(s, "statuses", BackendServer.query(ex).getOrDefault("id", ""));
			if (status == null) {
				json(ex, 404, "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
				return;
			}
			json(ex, 200, status);
		});
	}

	/** The text of data/twitter/{dir}/{id}.json ("{base}" made this server's URL), or null when it holds no such id. */
	static String held(BackendServer s, String dir, String id) throws IOException {
		Path file = s.data.resolve("twitter/" + dir + "/" + id + ".json");
		if (!id.matches("\\d+") || !Files.isRegularFile(file)) return null;
		return Files.readString(file).replace("{base}", s.baseUrl());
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

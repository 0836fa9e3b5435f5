package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's comment, like, favourite and flag endpoints, with the comments in memory
 * (seeded: 45 comments on news item 7, comment 44 by the blocked user "blocked-1" of
 * data/feeds/blocked.plist, and 2 replies to comment 45). Lists are property lists, newest first.
 * - GET /comments/list?commentType&itemId&parentId&page: "comments" (42 a page), "total" and, for replies, "parent"
 * - GET /comments/mine?deviceId&page: the device's own comments, the same way
 * - POST /comments/post?commentType&itemId&parentId&deviceId, a form or multipart (body, lat, lon, a picture
 *   under "image", then served at /comments/image?id=N): stored with the time it came (UTC) and the device's
 *   account name and picture (as /user/account names it), answered "truetrue" (refused with 400 "false" when empty)
 * - GET /comments/delete?id, /comments/flag?id: "true" when the comment exists
 * - GET /likes/like and /likes/count ?controller&guid&deviceId: "count,voted"; like adds or takes back the device's like
 * - GET /favorites/add|remove?controller&guid&deviceId: adds or takes the item from the device's favourites,
 *   "true" when that changed them
 * - GET /user/account?deviceId: the account ("items": deviceId, nickname: the Twitter name UserApi linked to
 *   the device, else "User <device>")
 */
public class CommentsApi {
	static final int PAGE = 42;
	final List<Map<String, String>> comments = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, Set<String>> likes = new HashMap<>();
	final Map<String, Set<String>> favorites = new HashMap<>();
	int lastId;

	static void register(BackendServer s) {
		CommentsApi api = new CommentsApi();
		for (int i = 1; i <= 47; i++) {
			api.add(s, "news", "7", i > 45 ? "45" : "0", "Comment " + i, i == 44 ? "blocked-1" : "dev-" + i % 5, i == 45 ? "$base$/images/photo2.png" : "",
					String.format("2026-01-%02d 12:00:00", 1 + i % 28));
		}
		s.http.createContext("/comments/", ex -> {
			s.log(ex);
			api.comments(s, ex, ex.getRequestURI().getPath().substring("/comments/".length()), BackendServer.query(ex));
		});
		s.http.createContext("/likes/", ex -> {
			s.log(ex);
			Map<String, String> q = BackendServer.query(ex);
			Set<String> voters = api.likes.computeIfAbsent(q.get("controller") + "/" + q.get("guid"), k -> new HashSet<>());
			String device = q.getOrDefault("deviceId", "");
			if (ex.getRequestURI().getPath().endsWith("/like") && !voters.remove(device)) voters.add(device);
			BackendServer.send(ex, 200, voters.size() + "," + voters.contains(device));
		});
		s.http.createContext("/favorites/", ex -> {
			s.log(ex);
			Map<String, String> q = BackendServer.query(ex);
			Set<String> kept = api.favorites.computeIfAbsent(q.getOrDefault("deviceId", ""), k -> new HashSet<>());
			String item = q.get("controller") + "/" + q.get("guid");
			boolean changed = ex.getRequestURI().getPath().endsWith("/add") ? kept.add(item) : kept.remove(item);
			BackendServer.send(ex, 200, String.valueOf(changed));
		});
		s.http.createContext("/user/account", ex -> {
			s.log(ex);
			String device = BackendServer.query(ex).getOrDefault("deviceId", "");
			Map<String, String> account = new LinkedHashMap<>();
			account.put("deviceId", device);
			account.put("nickname", account(s, device)[0]);
			BackendServer.send(ex, 200, plist("<key>items</key><array>" + api.dict(account, s) + "</array>"));
		});
	}

	/** The device's name and picture: its linked Twitter account's, else "User <device>" and the default picture. */
	static String[] account(BackendServer s, String device) {
		Map<String, String> twitter = s.accounts.get(device + " twitter");
		return twitter != null ? new String[]{twitter.get("twitter_name"), twitter.getOrDefault("twitter_image", "")}
				: new String[]{"User " + device, "$base$/images/photo1.png"};
	}

	synchronized void add(BackendServer s, String type, String itemId, String parentId, String body, String deviceId, String img, String created) {
		String[] account = account(s, deviceId);
		Map<String, String> c = new LinkedHashMap<>();
		c.put("id", String.valueOf(++lastId));
		c.put("commentType", type);
		c.put("itemId", itemId);
		c.put("parentId", parentId);
		c.put("body", body);
		c.put("nickname", account[0]);
		c.put("deviceId", deviceId);
		c.put("created", created);
		c.put("profileImage", account[1]);
		c.put("img", img);
		comments.add(0, c);
	}

	synchronized void comments(BackendServer s, HttpExchange ex, String action, Map<String, String> q) throws IOException {
		Map<String, String> found = null;
		for (Map<String, String> c : comments) if (c.get("id").equals(q.get("id"))) found = c;
		switch (action) {
			case "list":
			case "mine":
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> c : comments) {
					boolean mine = c.get("deviceId").equals(q.getOrDefault("deviceId", ""));
					if (action.equals("mine") ? mine : c.get("commentType").equals(q.get("commentType"))
							&& c.get("itemId").equals(q.get("itemId")) && c.get("parentId").equals(q.getOrDefault("parentId", "0"))) rows.add(c);
				}
				int page = Integer.parseInt(q.getOrDefault("page", "1"));
				StringBuilder xml = new StringBuilder("<key>total</key><string>" + rows.size() + "</string><key>comments</key><array>");
				for (Map<String, String> c : rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE))) {
					xml.append(dict(c, s));
				}
				xml.append("</array>");
				for (Map<String, String> c : comments) {
					if (c.get("id").equals(q.get("parentId"))) xml.append("<key>parent</key>").append(dict(c, s));
				}
				BackendServer.send(ex, 200, plist(xml.toString()));
				return;
			case "post":
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] image = type != null && type.startsWith("multipart/") ? multipart(BackendServer.body(ex), type, q) : null;
				if (q.getOrDefault("body", "").isEmpty() && image == null) {
					BackendServer.send(ex, 400, "false");
					return;
				}
				SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				now.setTimeZone(TimeZone.getTimeZone("UTC"));
				add(s, q.get("commentType"), q.get("itemId"), q.getOrDefault("parentId", "0"), q.getOrDefault("body", ""), q.getOrDefault("deviceId", ""),
						image == null ? "" : "$base$/comments/image?id=" + (lastId + 1), now.format(new Date()));
				if (image != null) images.put(String.valueOf(lastId), image);
				BackendServer.send(ex, 200, "truetrue");
				return;
			case "image":
				byte[] bytes = images.get(q.get("id"));
				BackendServer.send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
				return;
			case "delete":
				comments.remove(found); // then answers as a flag does
			case "flag":
				BackendServer.send(ex, 200, String.valueOf(found != null));
				return;
			default:
				BackendServer.send(ex, 404, "not found");
		}
	}

	/** The text parts into q; the file part's bytes, or null. */
	static byte[] multipart(byte[] body, String type, Map<String, String> q) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : text.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (split < 0 || !name.find()) continue;
			String value = part.substring(split + 4, part.length() - 2);
			if (part.substring(0, split).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
			else q.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return file;
	}

	static String plist(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + body + "</dict></plist>";
	}

	/** A comment as a property-list dictionary, with its reply count. */
	String dict(Map<String, String> c, BackendServer s) {
		Map<String, String> row = new LinkedHashMap<>(c);
		if (c.containsKey("parentId")) {
			int replies = 0;
			for (Map<String, String> r : comments) if (r.get("parentId").equals(c.get("id"))) replies++;
			row.put("replies", String.valueOf(replies));
		}
		StringBuilder b = new StringBuilder("<dict>");
		row.forEach((k, v) -> b.append("<key>").append(k).append("</key><string>")
				.append(v.replace("$base$", s.baseUrl()).replace("&", "&amp;").replace("<", "&lt;")).append("</string>"));
		return b.append("</dict>").toString();
	}
}

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the app's backend (and of the outside services it talks to), for runs and tests on
 * this machine: a JDK HTTP server on 127.0.0.1 that serves the files under stubs/server/data by their
 * path (feeds as property lists, images, pages; "$base$" in them stands for the server's URL) and does the real work for what the app sends.
 * Every request is kept in {@link #requests}, so a test can see what reached the server.
 *
 * Run on its own: javac -d target/server stubs/server/*.java && java -cp target/server server.BackendServer [port]
 */
public class BackendServer {
	public final HttpServer http;
	public final Path data;
	public final List<String> requests = new ArrayList<>();
	/** The accounts linked to devices through UserApi, keyed "deviceId provider". */
	public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

	public BackendServer(int port, Path data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serveFile);
		TwitterApi.register(this);
		SignalApi.register(this);
		CommentsApi.register(this);
		UserApi.register(this);
		MusicApi.register(this);
		LoginApi.register(this);
		SearchApi.register(this);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port, Paths.get("stubs/server/data"));
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** GET: the file under data at the request's path, with a query value "name=value" tried as data/path/value first. */
	void serveFile(HttpExchange ex) throws IOException {
		log(ex);
		Path file = data.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		for (String value : query(ex).values()) {
			Path variant = file.resolveSibling(file.getFileName() + "." + value);
			if (!value.isEmpty() && Files.isRegularFile(variant)) {
				file = variant;
				break;
			}
		}
		if (!file.startsWith(data) || !Files.isRegularFile(file)) {
			send(ex, 404, "not found");
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		String name = file.getFileName().toString();
		if (name.contains(".plist") || name.endsWith(".html") || name.endsWith(".json")) {
			// data files name the server's own address as $base$
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("$base$", baseUrl()).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, bytes);
	}

	synchronized void log(HttpExchange ex) {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The query string's and (for a form POST) the body's parameters. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body(ex), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The request's body; read again later, it answers the same bytes (this request's alone). */
	public static byte[] body(HttpExchange ex) throws IOException {
		byte[] bytes;
		try (InputStream in = ex.getRequestBody()) {
			bytes = in.readAllBytes();
		}
		ex.setStreams(new ByteArrayInputStream(bytes), null);
		return bytes;
	}

	public static void send(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend replacement on " + server.baseUrl());
	}
}

package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement of the Signal SDK's server (part of stubs/server):
 * POST /register gives the device a token; GET /config/{lastUpdate} answers data/signal/config.json
 * (with "{baseUrl}" made this server's) to a request whose "Authorization: Bearer" token it gave, else 401;
 * GET /signal/card.zip is the files under data/signal/card, zipped at start. The card page,
 * data/signal/card.html, is served as a file.
 */
final class SignalApi {
	static void register(BackendServer s) throws IOException {
		Set<String> tokens = ConcurrentHashMap.newKeySet();
		byte[] cardZip = zip(s.data.resolve("signal/card"));
		s.http.createContext("/register", ex -> {
			s.log(ex);
			if (!"POST".equals(ex.getRequestMethod())) {
				BackendServer.send(ex, 405, "POST only");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			BackendServer.send(ex, 200, "{\"token\":\"" + token + "\"}");
		});
		s.http.createContext("/config/", ex -> {
			s.log(ex);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
				BackendServer.send(ex, 401, "{\"error\":\"unknown device\"}");
				return;
			}
			String config = new String(Files.readAllBytes(s.data.resolve("signal/config.json")), StandardCharsets.UTF_8);
			BackendServer.send(ex, 200, config.replace("{baseUrl}", s.baseUrl()));
		});
		s.http.createContext("/signal/card.zip", ex -> {
			s.log(ex);
			BackendServer.send(ex, 200, cardZip);
		});
	}

	static byte[] zip(Path dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}

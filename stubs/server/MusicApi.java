package server;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The backend's track files (part of stubs/server): GET /music/{name}.mp3 answers data/music/{name}.mp3
 * (a few whole MP3 frames) repeated past 200 KB, so that a download passes the 160000 bytes the
 * player buffers before it plays; 404 for a track it doesn't hold.
 */
final class MusicApi {
	static final int TRACK_BYTES = 200000;

	static void register(BackendServer s) {
		s.http.createContext("/music/", ex -> {
			s.log(ex);
			Path file = s.data.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(s.data.resolve("music")) || !file.toString().endsWith(".mp3") || !Files.isRegularFile(file)) {
				BackendServer.send(ex, 404, "not found");
				return;
			}
			byte[] frames = Files.readAllBytes(file);
			ByteArrayOutputStream track = new ByteArrayOutputStream();
			while (track.size() < TRACK_BYTES) track.write(frames);
			BackendServer.send(ex, 200, track.toByteArray());
		});
	}
}

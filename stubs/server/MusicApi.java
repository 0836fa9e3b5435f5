package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The backend's track files (part of stubs/server): GET /music/{name}.mp3 answers a silent MP3
 * made at start by repeating data/music/silence.mp3 (a few whole MP3 frames) past 200 KB, so that
 * a download passes the 160000 bytes the player buffers before it plays.
 */
final class MusicApi {
	static final int TRACK_BYTES = 200000;

	static void register(BackendServer s) throws IOException {
		byte[] frames = Files.readAllBytes(s.data.resolve("music/silence.mp3"));
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		while (track.size() < TRACK_BYTES) track.write(frames);
		byte[] bytes = track.toByteArray();
		s.http.createContext("/music/", ex -> {
			s.log(ex);
			if (ex.getRequestURI().getPath().endsWith(".mp3")) BackendServer.send(ex, 200, bytes);
			else BackendServer.send(ex, 404, "not found");
		});
	}
}

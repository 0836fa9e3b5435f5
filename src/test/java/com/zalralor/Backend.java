package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralor.config.ConfigManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend's replacement on a free port and points the app's base-URL setting at it. */
public class Backend {
	public static BackendServer start() throws IOException {
		BackendServer server = BackendServer.start(0);
		ConfigManager.get().setBaseUrl(server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds (background work answering), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}

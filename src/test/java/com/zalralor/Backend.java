package com.zalralor;

import com.zalralor.config.ConfigManager;

import java.io.IOException;

import server.BackendServer;

/** Starts the backend's replacement on a free port and points the app's base-URL setting at it. */
public class Backend {
	public static BackendServer start() throws IOException {
		BackendServer server = BackendServer.start(0);
		ConfigManager.get().setBaseUrl(server.baseUrl());
		return server;
	}
}

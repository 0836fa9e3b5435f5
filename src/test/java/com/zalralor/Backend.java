package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.twitter.sdk.android.core.TwitterCore;
import com.zalralor.helpers.App;

import com.zalralor.config.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend's replacement on a free port and points the app's base-URL setting (and Twitter's) at it. */
public class Backend {
	public static BackendServer start() throws IOException {
		BackendServer server = BackendServer.start(0);
		ConfigManager.get().setBaseUrl(server.baseUrl());
		// Twitter's API is answered by the same replacement
		TwitterCore.setBaseUrl(server.baseUrl());
		// The server here has no TLS: Glide fetches the https: URLs the app makes of its images over http.
		Glide.get(App.get()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory f) {
				return (url, w, h) -> new HttpUrlFetcher(new GlideUrl(url.toStringUrl().replace("https:", "http:")));
			}

			@Override
			public void teardown() {
			}
		});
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

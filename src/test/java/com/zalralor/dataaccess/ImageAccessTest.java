/*
 * Exercises the shared ImageAccess and its static helpers against the local backend. The tests
 * check that a stored image is served again without a new request and that clearing the cache
 * removes it. They also check that a reply which does not decode as an image is not kept and is
 * fetched again later. Finally, they check that one thread's failing request does not use up the
 * tries of another thread fetching at the same time.
 */
package com.zalralor.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zalralor.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpExchange;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageAccessTest {
	private BackendServer server;

	@Before
	public void start() throws Exception {
		server = Backend.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void putGetPathExistsAndClear() {
		String url = server.baseUrl() + "/images/photo1.png";
		assertFalse(ImageAccess.exists(url));
		// After put, exists is true, and the later getImage needs no second request: the server
		// logs one request in all.
		ImageAccess.get().put(url, false, null);
		assertTrue(ImageAccess.exists(url));

		Bitmap bitmap = ImageAccess.get().getImage(url);
		assertEquals(16, bitmap.getWidth());
		assertEquals(1, server.requests().size());

		// getImagePath downloads the image when needed and returns the path of a file that exists
		// and decodes.
		String path = ImageAccess.getImagePath(server.baseUrl() + "/images/photo2.png");
		assertNotNull(ImageAccess.getImageByPath(path));
		assertTrue(new File(path).exists());

		ImageAccess.clearCache();
		assertFalse(ImageAccess.exists(url));
		// After clearCache, exists is false again, and getImagePath gives null for missing.png.
		assertNull(ImageAccess.getImagePath(server.baseUrl() + "/images/missing.png"));
	}

	private byte[] photo() throws java.io.IOException {
		// The bytes of a real image from the backend's data folder, used as a valid response body.
		return Files.readAllBytes(server.data.resolve("images/photo1.png"));
	}

	@Test
	public void aDownloadThatGivesNoImageLeavesNoFileAndIsTriedAgain() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: what is no image decodes to null
		AtomicBoolean up = new AtomicBoolean();
		// Serves an HTML page until up is set and the real image after that, both with status 200,
		// so only decoding can tell them apart.
		server.http.createContext("/images/soon.png", ex -> {
			if (up.get()) BackendServer.send(ex, 200, photo());
			else BackendServer.send(ex, 200, "<html>Please wait</html>");
		});
		String url = server.baseUrl() + "/images/soon.png";
		// The HTML reply gives no path and leaves nothing cached.
		assertNull(ImageAccess.getImagePath(url));
		assertFalse(ImageAccess.exists(url));
		up.set(true);
		// Once the image is served, the same URL is fetched again and decodes.
		assertNotNull(ImageAccess.getImageByPath(ImageAccess.getImagePath(url)));
	}

	@Test
	public void twoThreadsGettingImagesAtOnceEachKeepTheirTries() throws Exception {
		// the first request for slow.png fails, but only after another caller has used up its own tries
		AtomicReference<HttpExchange> first = new AtomicReference<>();
		server.http.createContext("/images/slow.png", ex -> {
			// The first exchange is stored without a reply, so that request hangs until the test
			// answers it. Every later request for slow.png gets the image.
			if (!first.compareAndSet(null, ex)) BackendServer.send(ex, 200, photo());
		});
		Bitmap[] slow = new Bitmap[1];
		Thread other = new Thread(() -> slow[0] = ImageAccess.get().getImage(server.baseUrl() + "/images/slow.png"));
		other.start();
		Backend.waitFor(() -> first.get() != null);
		// While the other thread waits on its first request, this thread's request returns null. A
		// non-null slow[0] afterwards shows that the other thread still had tries left after its
		// 503.
		assertNull(ImageAccess.get().getImage(server.baseUrl() + "/images/missing.png"));
		BackendServer.send(first.get(), 503, "busy");
		other.join(10000);
		assertNotNull(slow[0]);
	}
}

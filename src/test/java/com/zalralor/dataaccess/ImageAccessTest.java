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

import java.io.File;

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
		ImageAccess.get().put(url, false, null);
		assertTrue(ImageAccess.exists(url));

		Bitmap bitmap = ImageAccess.get().getImage(url);
		assertEquals(16, bitmap.getWidth());
		assertEquals(1, server.requests().size());

		String path = ImageAccess.getImagePath(server.baseUrl() + "/images/photo2.png");
		assertNotNull(ImageAccess.getImageByPath(path));
		assertTrue(new File(path).exists());

		ImageAccess.clearCache();
		assertFalse(ImageAccess.exists(url));
		assertNull(ImageAccess.getImagePath(server.baseUrl() + "/images/missing.png"));
	}
}

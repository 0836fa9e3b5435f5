/*
 * Checks the HTML built for detail pages: the body is placed in a themed template, and the offline
 * variant disables links and points images already cached on disk at their files.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalralor.Backend;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {
	@Test
	public void theDetailPageIsFilledFromTheTheme() {
		String html = WebHelper.constructWebDetail("line one\nline two <a href=\"http://x.example/\">x</a>");
		// Newlines become <br />, while inline HTML passes through unchanged.
		assertTrue(html.contains("<div class=\"container\">line one<br />line two <a href=\"http://x.example/\">x</a></div>"));
		assertTrue(html.contains("color: #333333;"));
		assertTrue(html.contains("a { color: #00AF84; }"));
		assertTrue(html.contains("a.external {  }"));
		assertFalse(html.contains("$"));

		// Right-to-left text adds the rtl class to the container.
		assertTrue(WebHelper.constructWebDetail("\u05e9\u05dc\u05d5\u05dd").contains("class=\"container rtl\""));
	}

	@Test
	public void offlineLinksAreDisabledAndCachedImagesPointAtTheirFiles() throws Exception {
		BackendServer server = Backend.start();
		String cached = server.baseUrl() + "/images/photo1.png";
		String uncached = server.baseUrl() + "/images/photo2.png";
		// The first image is cached while the server is still up. Then the server stops and the
		// network is reported absent, so nothing further can be fetched.
		ImageAccess.get().put(cached, false, null);
		server.stop();
		shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		String html = WebHelper.constructOfflineWebDetail("<p><a href=\"http://x.example/\">x</a><img src=\"" + cached
				+ "\"/><img src=\"" + uncached + "\"/></p>");
		assertTrue(html.contains("<a href=\"javascript:void(0);\">x</a>"));
		assertTrue(html.contains("a.external { display: none; }"));
		assertTrue(html.contains("<img src=\"file://" + DataAccess.getDiskPath(cached) + "\">"));
		assertTrue(html.contains("<img src=\"" + uncached + "\"/>"));
	}
}

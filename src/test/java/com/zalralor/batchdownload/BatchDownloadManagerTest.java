/*
 * Runs BatchDownloadManager under Robolectric against the local backend and checks what it fetches
 * and in what order. It also checks the notification it posts, the batchDownloadFinished
 * preference and the end of its runner thread. The helpers read the notification posted under the
 * manager's TAG, match its text to a string resource, find the runner thread by name and count the
 * requests that contain a substring; controller temporarily swaps a tab's controller to change
 * which sections are fetched.
 */
package com.zalralor.batchdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadManagerTest {
	private BackendServer server;

	@Before
	public void start() throws Exception {
		server = Backend.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The manager posts under the id TAG.hashCode(), so this returns its latest notification,
		// or null.
		return shadowOf(nm).getNotification(BatchDownloadManager.TAG.hashCode());
	}

	private static boolean shows(int text) {
		Notification n = notification();
		return n != null && App.get().getString(text).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/**
	 * The run counts as ended when no live thread carries the runner's name, which is also true
	 * before that thread starts.
	 */
	private static boolean runEnded() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(BatchDownloadManager.TAG + "->runnerThread.start()") && t.isAlive()) return false;
		return true;
	}

	/** Backend.waitFor with more time: each level is polled every 3 s. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to three rounds of Backend.waitFor, about 30 s in all; only the third timeout is
		// rethrown.
		for (int i = 0; ; i++) {
			try {
				Backend.waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (i == 2) throw e;
			}
		}
	}

	private static int count(List<String> requests, String part) {
		int n = 0;
		for (String r : requests) if (r.contains(part)) n++;
		return n;
	}

	@Test
	public void startFetchesEachSectionLevelByLevelAndNotifies() throws Exception {
		BatchDownloadManager.get().start(null);
		Backend.waitFor(() -> notification() != null);
		assertTrue(shows(R.string.downloading_all_content));
		// While the run goes on the notification is ongoing, so the user cannot swipe it away.
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		await(() -> shows(R.string.downloading_content_finished));
		assertTrue(PreferenceManager.get().getBoolean("batchDownloadFinished"));
		List<String> r = server.requests();
		// the shipped tabs name two categories sections; each of their categories has its items feed
		assertEquals(1, count(r, "categories.plist?appId=39169&section=NewsViewController"));
		assertEquals(1, count(r, "categories.plist?appId=39169&section=LocationsViewController"));
		assertEquals(12, count(r, "/feeds/categorized.plist"));
		// level 1: the sections' feeds; level 2: their rows' images and feeds; then the app's images
		assertEquals(r.toString(), 19, r.size());
		for (int i = 0; i < r.size(); i++)
			assertTrue(r.get(i), r.get(i).matches(i < 2 ? ".*/categories.plist.*" : i < 17 ? ".*(categorized.plist|photo).*" : ".*(app|background).png.*"));
		for (String image : new String[] {"photo1", "photo2", "photo3"}) assertEquals(1, count(r, image));
	}

	@Test
	public void withTheNetworkDownNothingStarts() {
		// With no active network, start returns with no runner thread, no notification and no
		// request, so nothing is awaited.
		shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BatchDownloadManager.get().start(null);
		assertTrue(runEnded());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(notification());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void stopPostsTheInterruptedNoticeAndEndsTheRun() throws Exception {
		BatchDownloadManager.get().start(null);
		Backend.waitFor(() -> !server.requests().isEmpty());
		// Stopped mid-run, once the first request has arrived; the finished preference must stay
		// unset.
		BatchDownloadManager.get().stop();
		Backend.waitFor(BatchDownloadManagerTest::runEnded);
		assertTrue(shows(R.string.downloading_content_interrupted));
		assertFalse(PreferenceManager.get().getBoolean("batchDownloadFinished"));
	}

	@Test
	public void aFeedThatFailsTwiceIsGivenUp() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// Every categories request now gets a 500; with two sections each tried twice, the server
		// sees 4 tries.
		server.http.createContext("/feeds/categories.plist", ex -> {
			tries.incrementAndGet();
			BackendServer.send(ex, 500, "down");
		});
		BatchDownloadManager.get().start(null);
		await(() -> shows(R.string.downloading_content_finished));
		assertEquals(4, tries.get());
		List<String> r = server.requests();
		// With no categories no item feed is fetched, yet the app's images still are, and the run
		// ends as finished without setting the preference.
		assertEquals(0, count(r, "/feeds/categorized.plist"));
		assertEquals(1, count(r, "/images/app.png"));
		assertFalse(PreferenceManager.get().getBoolean("batchDownloadFinished"));
	}

	/** Sets the tab's controller, as the configuration would name it; returns the old one. */
	private static String controller(int tab, String name) {
		// Finds the row's tabController value by key id and overwrites it in place, so the change
		// lasts until it is set back.
		DataRow row = ConfigManager.get().getTabData().get(tab);
		for (int i = 0; i < row.keys.length; i++)
			if (row.keys[i] == Keys.id("tabController")) {
				String old = row.values[i];
				row.values[i] = name;
				return old;
			}
		throw new AssertionError("no tabController");
	}

	@Test
	public void aPhotoRowGetsBothItsDetailAndItsListImage() throws Exception {
		// The photos feed answers with one row whose img and imgurl point at two different images.
		server.http.createContext("/feeds/photos.plist", ex -> BackendServer.send(ex, 200,
				"<plist version=\"1.0\"><dict><key>items</key><array><dict><key>guid</key><string>p-1</string>"
				+ "<key>img</key><string>" + server.baseUrl() + "/images/tab_news.png</string>"
				+ "<key>imgurl</key><string>" + server.baseUrl() + "/images/tile.png</string></dict></array></dict></plist>"));
		// Tab 2 becomes a photos section; its old controller is restored in finally, so later
		// tests see the shipped configuration.
		String web = controller(2, "PhotosViewController");
		try {
			BatchDownloadManager.get().start(null);
			await(() -> shows(R.string.downloading_content_finished));
		} finally {
			controller(2, web);
		}
		List<String> r = server.requests();
		// Each image is fetched once, so the row's detail image and list image are both
		// downloaded.
		assertEquals(1, count(r, "/images/tab_news.png"));
		assertEquals(1, count(r, "/images/tile.png"));
		assertTrue(PreferenceManager.get().getBoolean("batchDownloadFinished"));
	}
}

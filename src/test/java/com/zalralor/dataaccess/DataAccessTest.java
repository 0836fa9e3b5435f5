/*
 * Runs DataAccess against the local backend, which is started before each test and stopped after
 * it. Answers records which callback forms arrive and opens its latch after three of them, so each
 * test calls await() before asserting. The tests check how a section's feed becomes a model, that
 * a second read is served from the cache, that empty, unknown and failed requests give errors, and
 * how the home feed behaves with and without rows.
 */
package com.zalralor.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
	private BackendServer server;

	/** Records every form of the answer. */
	static class Answers extends OnDataReadyAdapter {
		final List<String> forms = new ArrayList<>();
		/**
		 * Three counts are needed because each answer arrives in three forms: the one-, two- and
		 * three-argument callbacks of either the ready set or the error set.
		 */
		final CountDownLatch done = new CountDownLatch(3);
		/**
		 * Set by the callbacks and read by the test after await(). Only the one-argument forms set
		 * data and error, and only the three-argument forms set requestId.
		 */
		volatile Object data;
		volatile Exception error;
		volatile Object requestId;

		@Override public void onDataReady(Object d) { data = d; forms.add("ready1"); done.countDown(); }
		@Override public void onDataReady(Object d, String type) { forms.add("ready2:" + type); done.countDown(); }
		@Override public void onDataReady(Object d, String type, Object id) { requestId = id; forms.add("ready3"); done.countDown(); }
		@Override public void onDataError(Exception e) { error = e; forms.add("error1"); done.countDown(); }
		@Override public void onDataError(Exception e, String type) { forms.add("error2"); done.countDown(); }
		@Override public void onDataError(Exception e, String type, Object id) { requestId = id; forms.add("error3"); done.countDown(); }

		Answers await() throws InterruptedException {
			// Fails the test instead of hanging if fewer than three callbacks arrive within ten
			// seconds.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void start() throws Exception {
		server = Backend.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aSectionIsFetchedParsedCachedAndAnsweredInEveryForm() throws Exception {
		String url = ConfigManager.get().getNewsUrl(1, "0");
		Answers fresh = new Answers();
		// The last argument is a request id. It comes back unchanged in the three-argument
		// callback, as the check on requestId shows.
		DataAccess.newInstance().getFreshData(url, AppSections.NEWS, fresh, 7);
		fresh.await();
		assertEquals("[ready1, ready2:" + AppSections.NEWS + ", ready3]", fresh.forms.toString());
		assertEquals(7, fresh.requestId);
		NewsModel news = (NewsModel) fresh.data;
		assertEquals(2, news.getData().size());
		DataRow tweet = news.getData().get(1);
		assertEquals("@club: tickets are out", tweet.getValue(R.string.K_TITLE));
		// The model tells each row's source type: row 1 is a tweet and row 0 an RSS item.
		assertEquals("twitter", news.getType(tweet));
		assertEquals("rss", news.getType(news.getData().get(0)));

		// the second read comes from the disk, not the server
		Answers cached = new Answers();
		DataAccess.newInstance().getData(url, AppSections.NEWS, cached);
		cached.await();
		assertEquals(news, cached.data);
		// Only one request was logged, the fresh fetch above, so getData did not go back to the
		// server.
		assertEquals(1, server.requests().size());
	}

	@Test
	public void emptyUnknownAndFailedSectionsAnswerErrors() throws Exception {
		Answers empty = new Answers();
		DataAccess.newInstance().getFreshData(ConfigManager.get().getPhotosUrl("0"), AppSections.PHOTOS, empty, 1);
		// An empty photos feed is reported as an error with this message, through all three error
		// forms.
		assertEquals("Zero Records", empty.await().error.getMessage());
		assertEquals("[error1, error2, error3]", empty.forms.toString());

		Answers unknown = new Answers();
		DataAccess.newInstance().getFreshData(ConfigManager.get().getPhotosUrl("0"), "NoSuchSection", unknown, 2);
		// A section name that maps to no model gives this error.
		assertEquals("DataModel is Null", unknown.await().error.getMessage());

		Answers missing = new Answers();
		DataAccess.newInstance().getFreshData(server.baseUrl() + "/feeds/nothing.plist", AppSections.NEWS, missing, 3);
		// A server error puts its HTTP status at the start of the message, and the request id
		// still reaches the three-argument error callback.
		assertTrue(missing.await().error.getMessage().startsWith("HTTP 404"));
		assertEquals(3, missing.requestId);
	}

	@Test
	public void theHomeFeedGivesPhotoRowsAndItsModal() throws Exception {
		Answers home = new Answers();
		// A null request id is accepted.
		DataAccess.newInstance().getFreshData(ConfigManager.get().getHomeUrl(), AppSections.HOME, home, null);
		AbstractDataRowModel model = (AbstractDataRowModel) home.await().data;
		assertEquals(3, model.getData().size());
		DataRow photo = model.getFirst();
		assertEquals("Harbour at dawn", photo.getValue(R.string.K_TITLE));
		// Photo rows from the home feed carry no guid and no pubDate value.
		assertNull(photo.getValue(R.string.K_GUID));
		assertNull(photo.getValue("pubDate"));

		Answers modalOnly = new Answers();
		DataAccess.newInstance().getFreshData(server.baseUrl() + "/feeds/home.plist?variant=modalonly", AppSections.HOME, modalOnly, null);
		model = (AbstractDataRowModel) modalOnly.await().data;
		// With the modalonly variant the feed has no rows, yet it is answered as data and not as
		// an error like the empty photos feed.
		assertTrue(model.getData().isEmpty());
		assertFalse(modalOnly.forms.contains("error1"));
	}
}

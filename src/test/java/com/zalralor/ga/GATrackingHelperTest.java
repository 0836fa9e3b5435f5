/*
 * Checks that the analytics helper sends screen views and events to the app's tracker, and that
 * controller class names map to screens. After each tracking call the test reads back the newest
 * recorded hit, so the checks rely on the calls within a test running in order.
 */
package com.zalralor.ga;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GATrackingHelperTest {
	/**
	 * Reads the hit list again on each call and returns its last entry, which is the one the
	 * preceding tracking call added. With no hits recorded the index is -1, and get throws.
	 */
	private static Map<String, String> lastHit() {
		List<Map<String, String>> hits = App.getTracker().getHits();
		return hits.get(hits.size() - 1);
	}

	@Test
	public void screensAndEventsReachTheTracker() {
		GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL);
		assertEquals("screenview", lastHit().get(Tracker.HIT_TYPE));
		assertEquals(GAScreen.NEWS_DETAIL.getKey(), lastHit().get(Tracker.SCREEN_NAME));

		GATrackingHelper.trackTwitterLogin();
		assertEquals("39169", lastHit().get(Tracker.CATEGORY));
		assertEquals(GAAction.TWITTER_LOGIN.getKey(), lastHit().get(Tracker.ACTION));
		// The Twitter login event has no label, so the key is absent and get yields null.
		assertEquals(null, lastHit().get(Tracker.LABEL));

		GATrackingHelper.trackCategorySelected("ProfileCategoriesViewController");
		assertEquals(GAAction.CATEGORY_SELECTED.getKey(), lastHit().get(Tracker.ACTION));
		// The controller name is not sent as it is: it is mapped to its category screen, and that
		// screen's key becomes the event label.
		assertEquals(GAScreen.LINKS_CATEGORIES.getKey(), lastHit().get(Tracker.LABEL));
	}

	@Test
	public void controllersMapToScreens() {
		assertEquals(GAScreen.EVENT_DETAIL, GATrackingHelper.getDetailScreenByController("TourBusDetailViewController"));
		assertEquals(GAScreen.COMMENT_REPLY_SCREEN, GATrackingHelper.getDetailScreenByController("CommentsRepliesViewController"));
		// A null controller name falls back to UNKNOWN rather than throwing, and an unknown name
		// does the same for category screens.
		assertEquals(GAScreen.UNKNOWN, GATrackingHelper.getDetailScreenByController(null));
		assertEquals(GAScreen.EVENTS_CATEGORIES, GATrackingHelper.getCategoryScreenByController("ShowsCategoriesViewController"));
		assertEquals(GAScreen.UNKNOWN, GATrackingHelper.getCategoryScreenByController("NoSuchController"));
	}
}

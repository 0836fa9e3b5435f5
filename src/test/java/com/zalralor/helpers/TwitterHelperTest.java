/*
 * Exercises the Twitter helper against a local backend, through a test activity that implements
 * the helper's callback interfaces. Login takes the local account, sets the active Twitter session
 * and the isLoggedInTwitter flag, and links the account on the server. Logout, and a followers
 * call made without a session, clear the flag and ask the server to log out. Each test gets a
 * fresh server and host.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.google.firebase.auth.FirebaseAuth;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.zalralor.Backend;
import com.zalralor.config.ConfigManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {
	/**
	 * Records each callback as a label in heard, in call order, so a test can compare
	 * heard.toString() with the expected sequence. The followers success callback stores the list
	 * instead. The class is public and static so that Robolectric can create it as an activity.
	 */
	public static class Host extends Activity implements TwitterHelper.TwitterLoginInterface, TwitterHelper.TwitterLogoutInterface,
			TwitterHelper.TwitterGetFollowersInterface, TwitterHelper.GetComposedTweetInterface {
		final List<String> heard = new ArrayList<>();
		ArrayList<DataRow> followers;

		public void onTwitterLoginSuccess() { heard.add("login"); }
		public void onTwitterLoginFailure() { heard.add("login failed"); }
		public void onTwitterLogoutSuccess() { heard.add("logout"); }
		public void onTwitterLogoutFailure() { heard.add("logout failed"); }
		public void onTwitterGetFollowersSuccess(ArrayList<DataRow> list) { followers = list; }
		public void onTwitterGetFollowersFailure() { heard.add("followers failed"); }
		public void onGetComposedTweetSuccess(long id, String text) { heard.add(id + " " + text); }
	}

	/**
	 * Read from the TwitterCore singleton, so a session set in one test outlives that test unless
	 * tearDown clears it.
	 */
	private final SessionManager<TwitterSession> sessions = TwitterCore.getInstance().getSessionManager();
	private BackendServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		FirebaseAuth.clearLocalAccount();
		sessions.clearActiveSession();
	}

	private boolean loggedIn() {
		return PreferenceManager.get().getBoolean("isLoggedInTwitter");
	}

	/**
	 * A fixed session for user 7; that id shows up in the followers request as user_id=7.
	 */
	private void signIn() {
		sessions.setActiveSession(new TwitterSession(new TwitterAuthToken("tok", "sec"), 7L, "Dana"));
	}

	@Test
	public void logsInWithTheLocalAccount() throws Exception {
		// an account without a photo
		FirebaseAuth.setLocalAccount("2840042", "Dana", null, "tok", "sec");
		// Login completes asynchronously, so the test waits for any callback before reading the
		// session.
		TwitterHelper.loginTwitter(host);
		Backend.waitFor(() -> !host.heard.isEmpty());
		assertEquals("[login]", host.heard.toString());
		assertEquals("tok", sessions.getActiveSession().getAuthToken().token);
		assertEquals("Dana", sessions.getActiveSession().getUserName());
		assertEquals(2840042L, sessions.getActiveSession().getUserId());
		assertTrue(loggedIn());
		Map<String, String> linked = server.accounts.remove(ConfigManager.get().getDeviceId() + " twitter");
		// The account's null photo is stored as an empty twitter_image, which is why the expected
		// text ends in a space; a stored null would read "null". Removing the entry also takes it
		// out of the server's account map.
		assertEquals("2840042 Dana ", linked.get("twitter_id") + " " + linked.get("twitter_name") + " " + linked.get("twitter_image"));
	}

	@Test
	public void loginFailsWithoutAnAccount() {
		TwitterHelper.loginTwitter(host);
		// Idling the main looper delivers the failure callback. The test also checks that nothing
		// reached the server.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sessions.getActiveSession());
		assertFalse(loggedIn());
		assertEquals("[login failed]", host.heard.toString());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void logsOut() throws Exception {
		signIn();
		PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
		TwitterHelper.logoutTwitter(host);
		// The session is already cleared when logoutTwitter returns, while the callback waits on
		// the server round trip.
		assertNull(sessions.getActiveSession());
		Backend.waitFor(() -> !host.heard.isEmpty());
		assertEquals("[logout]", host.heard.toString());
		assertFalse(loggedIn());
		assertTrue(server.requests().get(0).startsWith("GET /user/logout?"));
		assertTrue(server.requests().get(0).contains("provider=twitter"));
	}

	@Test
	public void followersComeBackAsRows() throws Exception {
		// without a session: the server logout, the flag cleared, the failure heard
		PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
		TwitterHelper.getTwitterFollowers(host);
		// Without a session, the failure is reported at once, before the server logout completes.
		// So the cleared flag and the request are polled for afterwards.
		assertEquals("[followers failed]", host.heard.toString());
		Backend.waitFor(() -> !loggedIn() && server.requests().size() == 1);
		assertTrue(server.requests().get(0).startsWith("GET /user/logout?"));

		signIn();
		TwitterHelper.getTwitterFollowers(host);
		Backend.waitFor(() -> host.followers != null);
		assertEquals(3, host.followers.size());
		DataRow first = host.followers.get(0);
		assertEquals("2841001", first.getValue(TwitterHelper.KEY_ID));
		assertEquals("Dana Whitfield", first.getValue(TwitterHelper.KEY_NAME));
		assertEquals(server.baseUrl() + "/twitter/avatar.png", first.getValue(TwitterHelper.KEY_IMG_PROFILE));
		// This is index 1 because the logout request above came first.
		assertEquals("GET /1.1/followers/list.json?user_id=7", server.requests().get(1));

		// a user the server holds no followers of, while another screen asks for a tweet
		sessions.setActiveSession(new TwitterSession(new TwitterAuthToken("tok", "sec"), 8L, "Eli"));
		host.followers = null;
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterHelper.getTwitterFollowers(host);
		// showTweet runs at the same time for an activity that implements none of the callback
		// interfaces, and the followers answer still has to reach host.
		TwitterHelper.showTweet(20, other);
		Backend.waitFor(() -> host.followers != null);
		// A user without followers gets an empty list through the success callback, not the
		// failure callback.
		assertEquals(0, host.followers.size());
	}

	@Test
	public void sharingBuildsTheComposerIntent() throws Exception {
		String link = "http://127.0.0.1/news/1";
		String description = new String(new char[200]).replace('\0', 'd');
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		TwitterHelper.share(host, description, "Title", image, link);
		ShadowActivity shadow = shadowOf(host);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The composer is started asynchronously, so the test polls. The one-element array lets
		// the lambda hand out its result, since captured locals must be effectively final.
		Backend.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
		assertEquals(TwitterHelper.SHARE_RC, started[0].requestCode);
		Intent intent = started[0].intent;
		// with an image the budget is 100 characters, less the link's
		String text = "Title\n" + description.substring(0, 100 - link.length() - 9) + "...";
		assertEquals(text + " " + link, intent.getStringExtra(Intent.EXTRA_TEXT));
		// the image goes out as content that the receiving app may read
		Uri sent = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", sent.getScheme());
		try (Cursor file = App.get().getContentResolver().query(sent, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			// The provider reports the image under the display name share_image.png.
			assertEquals("share_image.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
	}

	@Test
	public void showsATweet() throws Exception {
		signIn();
		TwitterHelper.showTweet(20, host);
		Backend.waitFor(() -> !host.heard.isEmpty());
		// The text is what the local backend serves for tweet 20.
		assertEquals("[20 just setting up my account]", host.heard.toString());
	}
}

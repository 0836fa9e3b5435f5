/*
 * Runs the Signal SDK under Robolectric against a local BackendServer started fresh for each test.
 * It checks the configuration fetch and what gets stored, a refused device token, page and zip
 * cards shown in a dialog's WebView, the user actions recorded from card links and swipes, and a
 * configuration without locations. startSdk starts the SDK and polls until a configuration result
 * exists. showCard hands the UI an activation and takes the card's WebView from the newest dialog.
 * waitFor idles the main looper between polls so that posted work runs.
 */
package com.aldavio.sdk;

import static com.aldavio.sdk.core.Signal.SignalUserActionType.CLICK_CLOSE_BUTTON;
import static com.aldavio.sdk.core.Signal.SignalUserActionType.CLICK_OPEN_BUTTON;
import static com.aldavio.sdk.core.Signal.SignalUserActionType.SWIPE_LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.BackendServer;

/** The Signal SDK from its start, against its server's replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SignalSdkTest {
	private BackendServer server;
	private Activity activity;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; baseUrl() then gives the address the SDK is
		// started with.
		server = BackendServer.start(0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void configFetchStoresRulesLocationsAndPreferences() throws Exception {
		startSdk();
		// The result is null while the fetch is pending, TRUE on success and FALSE on failure.
		assertEquals(Boolean.TRUE, SignalInternal.getInternal().getConfigurationResult());
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			List<SignalActivationRule> rules = helper.getActivationRuleDao().queryForAll();
			assertEquals(2, rules.size());
			assertEquals(1700000100000L, rules.get(0).getCreatedDate());
			assertTrue(rules.get(1).getCreatedDate() > 1700000500000L);
			List<SignalLocation> locations = helper.getLocationDao().queryForAll();
			assertEquals("Main Hall", locations.get(0).getName());
			assertEquals(1000, locations.get(1).getRadius());
		} finally {
			// Released in finally, so the helper is freed even when an assertion above fails.
			DatabaseHelper.release();
		}
		SharedPreferences prefs = SignalInternal.getInternal().getPreferences();
		assertEquals("{\"tier\":\"gold\"}", prefs.getString("sonic.customer_tags", null));
		assertEquals(7, prefs.getLong("sonic.default_content_id", 0));
		assertEquals(1700000500000L, prefs.getLong("sonic.config.lastUpdate", 0));
		// The second start sends the stored lastUpdate in the config path instead of 0 and
		// registers no new device, as the request list below shows.
		startSdk();
		assertEquals(Arrays.asList("POST /register", "GET /config/0", "GET /config/1700000500000"), server.requests());
	}

	@Test
	public void refusedTokenReRegistersAndReportsFailure() {
		SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
		// A stored token makes the SDK skip registering and ask for its configuration first, which
		// the server refuses.
		prefs.edit().putString(Constants.PREF_DEVICE_TOKEN, "stale").commit();
		startSdk();
		assertEquals(Boolean.FALSE, SignalInternal.getInternal().getConfigurationResult());
		// Registering again happens after the failure is reported, so the test waits for the
		// stored token to change.
		waitFor(() -> !"stale".equals(prefs.getString(Constants.PREF_DEVICE_TOKEN, "stale")));
		assertEquals(Arrays.asList("GET /config/0", "POST /register"), server.requests());
	}

	@Test
	public void pageCardShowsItsPage() {
		startSdk();
		String page = server.baseUrl() + "/signal/card.html";
		WebView card = showCard(page, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(page, shadowOf(card).getLastLoadedUrl());
	}

	@Test
	public void zipCardIsFetchedUnpackedAndShownWithDisplayValues() throws Exception {
		startSdk();
		String zip = server.baseUrl() + "/signal/card.zip";
		// A zip card with one display value, name "Ann Lee", which must reach the page URL-encoded
		// in the base URL's query.
		WebView card = showCard(zip, new JSONObject().put("name", "Ann Lee"));
		waitFor(() -> shadowOf(card).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(card).getLastLoadDataWithBaseURL();
		// The unpacked page loads from a file: base that ends in "/?name=Ann%20Lee&", with "&"
		// after each value.
		assertTrue(shown.baseUrl, shown.baseUrl.startsWith("file:") && shown.baseUrl.endsWith("/?name=Ann%20Lee&"));
		assertTrue(shown.data.contains("<span id=\"name\">"));
		// now cached: a card without display values shows at once
		ShadowWebView.LoadDataWithBaseURL plain = shadowOf(showCard(zip, null)).getLastLoadDataWithBaseURL();
		// Without display values the query is empty ("/?") but the page data is the same, and the
		// zip was fetched only once.
		assertTrue(plain.baseUrl.endsWith("/?") && plain.data.equals(shown.data));
		assertEquals(1, server.requests().stream().filter(r -> r.equals("GET /signal/card.zip")).count());
	}

	@Test
	public void closeSwipeLeftAndOpenReportTheirActionsAndHttpLinkOpensWebViewActivity() {
		startSdk();
		String page = server.baseUrl() + "/signal/card.html";
		WebView card = showCard(page, null);
		// The closeCard link dismisses the dialog and is recorded as CLICK_CLOSE_BUTTON.
		shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "sonicnotify://closeCard");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		card = showCard(page, null);
		// A touch that moves from x 250 to x 20 within 50 ms is a left swipe; it dismisses the
		// card and is recorded as SWIPE_LEFT.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 100, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 110, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		card = showCard(page, null);
		String offer = server.baseUrl() + "/signal/offer.html";
		// expandCard with an http URL starts SignalContentWebViewActivity on that URL and records
		// CLICK_OPEN_BUTTON.
		shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "sonicnotify://expandCard?url=" + Uri.encode(offer));
		assertEquals(Arrays.asList(CLICK_CLOSE_BUTTON, SWIPE_LEFT, CLICK_OPEN_BUTTON), Signal.get().getUserActions());

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignalContentWebViewActivity.class.getName(), opened.getComponent().getClassName());
		// Building the started activity from its intent shows the offer page in the WebView that
		// is its content's first child.
		Activity screen = Robolectric.buildActivity(SignalContentWebViewActivity.class, opened).setup().get();
		WebView shown = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(offer, shadowOf(shown).getLastLoadedUrl());

		card = showCard(page, null);
		// A url that is not http, here a relative one, goes out as an ACTION_VIEW intent carrying
		// the string unchanged.
		shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "sonicnotify://expandCard?url=offer.html");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("offer.html", view.getDataString());
	}

	@Test
	public void aConfigWithoutLocationsIsReportedAsFailed() throws Exception {
		// The default server is replaced by one serving a data tree whose config.json is the
		// stub's copy without "locations".
		server.stop();
		Path data = tmp.newFolder().toPath();
		Files.createDirectories(data.resolve("signal/card"));
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/signal/config.json")), "UTF-8"));
		config.remove("locations");
		Files.write(data.resolve("signal/config.json"), config.toString().getBytes("UTF-8"));
		// A server built with the constructor does not start itself, so its http server is started
		// here.
		server = new BackendServer(0, data);
		server.http.start();
		startSdk();
		assertEquals(Boolean.FALSE, SignalInternal.getInternal().getConfigurationResult());
	}

	private void startSdk() {
		Signal.get().start(activity, server.baseUrl());
		waitFor(() -> SignalInternal.getInternal().getConfigurationResult() != null);
	}

	/** Hands the UI an activation for the card at url and returns the card's WebView. */
	private WebView showCard(String url, JSONObject displayValues) {
		String fields = new JSONObject(java.util.Map.of("URL", url)).toString();
		SignalUI.get().showActivation(activity, new SignalActivation(1, "card", fields, displayValues));
		// Idling the main looper runs the posted work that shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The card's WebView is the first child of the content view's first child.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static void waitFor(BooleanSupplier done) {
		// Polls for up to 10 s, checking the condition before each idle and sleeping 10 ms between
		// rounds; a timeout fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

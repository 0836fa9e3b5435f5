/*
 * Exercises WebPageActivity and WebLoginActivity against the local backend: loading a URL, the
 * title and navigation icons, refresh, open-in-browser and share, PDF addresses, printing, and
 * login. Each screen is built from an intent carrying the URL, an optional title and whether to
 * hide the controls. The WebView is the first child of the page wrapper and the PDF view is the
 * second. Page loads are finished by calling the WebView client's onPageFinished directly, since
 * Robolectric's WebView does not load pages. PDF copies go to a "pdf" folder in the cache and must
 * be gone once the screen is destroyed.
 */
package com.zalralor.devpackage.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private BackendServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		base = server.baseUrl();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A null title leaves the extra out, so the screen uses its default title, "Web page".
	 */
	private static ActivityController<WebPageActivity> page(String url, String title, boolean hideControls) {
		Intent intent = new Intent(App.get(), WebPageActivity.class).putExtra("url", url).putExtra("hideControls", hideControls);
		if (title != null) intent.putExtra("title", title);
		return Robolectric.buildActivity(WebPageActivity.class, intent).setup();
	}

	private static WebView webView(Activity screen) {
		return (WebView) ((ViewGroup) screen.findViewById(R.id.webview_wrapper)).getChildAt(0);
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
	}

	@Test
	public void showsItsUrlWithTitleAndBackForwardUnlessHidden() {
		WebPageActivity screen = page(base + "/pages/about.html", "About", false).get();
		WebView web = webView(screen);
		assertEquals(base + "/pages/about.html", shadowOf(web).getLastLoadedUrl());
		// The page refuses HTTP content inside HTTPS pages.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		assertEquals("About", title(screen));
		ViewGroup icons = screen.findViewById(R.id.buttons_layout);
		// With controls shown there are two icons, back and then forward. The two-entry history
		// lets both be tried, and each click calls the WebView's matching method once.
		assertEquals(2, icons.getChildCount());
		shadowOf(web).pushEntryToHistory(base + "/pages/about.html");
		shadowOf(web).pushEntryToHistory(base + "/pages/login.html");
		icons.getChildAt(0).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		icons.getChildAt(1).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		WebPageActivity bare = page(base + "/pages/about.html", null, true).get();
		assertEquals("Web page", title(bare));
		assertEquals(0, ((ViewGroup) bare.findViewById(R.id.buttons_layout)).getChildCount());
		// Hiding the controls removes the icons and the whole bottom toolbar.
		assertEquals(View.GONE, bare.findViewById(R.id.bottom_toolbar).getVisibility());
	}

	@Test
	public void refreshReloadsThePage() {
		WebPageActivity screen = page(base + "/pages/about.html", null, false).get();
		WebView web = webView(screen);
		View progress = screen.findViewById(R.id.progress_component_large);
		// Finishes the load by hand, then idles the main looper so whatever the client queued
		// runs. After that the progress bar is hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, base + "/pages/about.html");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		web.loadUrl(base + "/pages/login.html");
		// Refresh loads the screen's own URL again, not the page currently shown. After the login
		// page is loaded, a refresh makes the about page the last loaded URL again and shows the
		// progress bar.
		screen.findViewById(R.id.refresh_button).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(base + "/pages/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void openInBrowserAndShareSendThePageUrl() {
		WebPageActivity screen = page(base + "/pages/about.html", null, false).get();
		screen.findViewById(R.id.open_in_browser_button).performClick();
		// Open in browser sends a VIEW intent with the page URL as its data. Share sends the same
		// URL as the text of a SEND intent.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(base + "/pages/about.html", open.getDataString());
		screen.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(base + "/pages/about.html", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aPdfAddressShowsInThePdfViewAndItsCopyIsDeletedOnClose() throws Exception {
		File copies = new File(App.get().getCacheDir(), "pdf");
		ActivityController<WebPageActivity> controller = page(base + "/pages/sample.pdf", null, false);
		// An address ending in .pdf is shown in the PDF view instead of the WebView once its copy
		// is in the cache.
		PDFView pdf = (PDFView) ((ViewGroup) controller.get().findViewById(R.id.webview_wrapper)).getChildAt(1);
		Backend.waitFor(() -> pdf.getVisibility() == View.VISIBLE);
		assertEquals(3, pdf.getPageCount());
		assertEquals(View.GONE, controller.get().findViewById(R.id.progress_component_large).getVisibility());
		ViewGroup icons = controller.get().findViewById(R.id.buttons_layout);
		// With a PDF, the two icons move between pages. The second jumps to index 2, the last of
		// the 3 pages, and the first jumps back to index 0.
		icons.getChildAt(1).performClick();
		assertEquals(2, pdf.getCurrentPage());
		icons.getChildAt(0).performClick();
		assertEquals(0, pdf.getCurrentPage());
		// The single cached copy is deleted when the activity is destroyed.
		assertEquals(1, copies.list().length);
		controller.pause().stop().destroy();
		assertEquals(0, copies.list().length);
	}

	@Test
	public void aViewedPdfIsFetchedForPrintingAndDeletedOnClose() throws Exception {
		File copies = new File(App.get().getCacheDir(), "pdf");
		// a PDF wrapped in the viewer shows in the WebView and prints from the wrapped PDF's URL
		String url = base + "/docs.google.com/viewer?url=" + base + "/pages/sample.pdf";
		ActivityController<WebPageActivity> controller = page(url, null, false);
		WebView web = webView(controller.get());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		View print = controller.get().findViewById(R.id.print_button);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Print becomes clickable once the page has finished loading.
		assertTrue(print.isClickable());
		print.performClick();
		// Printing downloads the wrapped PDF into the cache folder. The wait also covers the print
		// button becoming clickable again before the copy is checked.
		Backend.waitFor(() -> copies.list() != null && copies.list().length == 1 && print.isClickable());
		assertTrue(server.requests().contains("GET /pages/sample.pdf"));
		controller.pause().stop().destroy();
		assertEquals(0, copies.list().length);
	}

	/**
	 * Sends the login page's form to the server as the WebView would and returns the redirect's
	 * Location. Redirects are not followed, so the Location header stays readable.
	 */
	private String postLogin(String user, String password) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(base + "/user/login").openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(("username=" + user + "&password=" + password).getBytes());
		}
		return post.getHeaderField("Location");
	}

	@Test
	public void theLoginPagesResultLogsTheUserIn() throws Exception {
		WebLoginActivity screen = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
		assertEquals("Log in", title(screen));
		WebView web = webView(screen);
		assertEquals(ConfigManager.get().getLoginUrl(), shadowOf(web).getLastLoadedUrl());
		// No user is logged in before the login result page is reached.
		assertFalse(Utils.isLoggedIn());

		// the page's form, as the WebView posts it: a wrong password goes back to the page
		String refused = postLogin("ann", "wrong");
		// A wrong password redirects back to the login page with error=1, and finishing that page
		// leaves the user logged out.
		assertEquals(base + "/pages/login.html?error=1", refused);
		shadowOf(web).getWebViewClient().onPageFinished(web, refused);
		assertFalse(Utils.isLoggedIn());
		String result = postLogin("ann", "secret");
		assertEquals(base + "/pages/login_result.html?token=t-ann-5d1c", result);
		// Finishing the result page, whose URL carries the token, logs the user in and closes the
		// screen with RESULT_OK.
		shadowOf(web).getWebViewClient().onPageFinished(web, result);
		assertTrue(Utils.isLoggedIn());
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}

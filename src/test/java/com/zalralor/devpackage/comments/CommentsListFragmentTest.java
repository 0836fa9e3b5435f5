/*
 * Tests the comments screens under Robolectric against the local backend, with a fixed device id
 * and the user marked as logged in. open starts CommentsActivity, either for one item's comments
 * or, without extras, for the device's own comments, and waits until rows are laid out. Every
 * screen opened through start is kept in opened, so stop can shut it down before the server stops.
 * bodies reads the visible comment texts, and requests counts logged server requests by prefix.
 * The tests cover paging, refresh, posting text and pictures, refused posts, deleting, replies and
 * recreation.
 */
package com.zalralor.devpackage.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalralor.Backend;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

/** The comments list in CommentsActivity: news item 7's comments, or the own comments of device dev-1. */
@RunWith(RobolectricTestRunner.class)
public class CommentsListFragmentTest {
	private BackendServer server;
	private CommentsActivity activity;
	private RecyclerView list;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = Backend.start();
		// Sets the secure ANDROID_ID, so the device id is known; a post made before any profile
		// exists shows User dev-1 in its details.
		Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		PreferenceManager.get().setBoolean("isLoggedIn", true);
	}

	@After
	public void stop() {
		for (ActivityController<?> screen : opened) screen.pause().stop().destroy(); // off the result bus
		server.stop();
	}

	private void open(boolean itemComments) throws Exception {
		Intent intent = new Intent(App.get(), CommentsActivity.class);
		// Without these extras the activity shows the device's own comments, as
		// ownCommentsAreDeletedOnTheServer relies on.
		if (itemComments) intent.putExtra("itemId", "7").putExtra("comment_type", "news").putExtra("controller", "NewsDetailViewController");
		activity = start(CommentsActivity.class, intent);
		list = activity.findViewById(R.id.recyclerview);
		// Page 1 loads in the background, so open waits until rows are laid out.
		Backend.waitFor(() -> !bodies().isEmpty());
	}

	private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The comment texts of the rows laid out, top first. */
	private List<String> bodies() {
		// Measures and lays out the list at a fixed 480 by 1600 on every call, so rows that
		// arrived since the last call are attached.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		List<String> bodies = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView body = list.getChildAt(i).findViewById(R.id.comment_tv);
			// Rows with no comment_tv view add nothing.
			if (body != null) bodies.add(body.getText().toString());
		}
		return bodies;
	}

	private long requests(String start) {
		return server.requests().stream().filter(r -> r.startsWith(start)).count();
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.comment_text)).setText(text);
		activity.findViewById(R.id.send_button).performClick();
	}

	@Test
	public void anItemsCommentsLoadWithoutBlockedAuthors() throws Exception {
		open(true);
		// Comments 45 and 43 lead the list, and page 1 gives 41 items plus one more.
		assertEquals(List.of("Comment 45", "Comment 43"), bodies().subList(0, 2));
		assertEquals(41 + 1, list.getAdapter().getItemCount());
	}

	@Test
	public void scrollingToTheEndAppendsPage2() throws Exception {
		open(true);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		// Scrolling to the last item loads page 2, which adds three items for 44 + 1 in all.
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 44 + 1);
		list.scrollToPosition(44);
		List<String> shown = bodies();
		assertEquals(List.of("Comment 3", "Comment 2", "Comment 1"), shown.subList(shown.size() - 3, shown.size()));
		// Page 2 is requested exactly once.
		assertEquals(1, requests("GET /comments/list?appId=39169&commentType=news&itemId=7&parentId=0&page=2"));
	}

	@Test
	public void pullToRefreshReloadsPage1() throws Exception {
		open(true);
		// Another device posts straight to the server, so only a reload can bring Fresh to the
		// top.
		HttpClient.get().postRequest(server.baseUrl() + "/comments/post?commentType=news&itemId=7&parentId=0&deviceId=dev-2",
				Collections.singletonList(new BasicNameValuePair("body", "Fresh")));
		SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
		// The refresh listener is private, so it is read by reflection and called as a swipe would
		// call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// Fresh at the top and the spinner stopped show that page 1 was fetched again. That makes
		// two requests for it, the first from open.
		Backend.waitFor(() -> bodies().get(0).equals("Fresh") && !refresh.isRefreshing());
		assertEquals(2, requests("GET /comments/list?appId=39169&commentType=news&itemId=7&parentId=0&page=1"));
	}

	@Test
	public void aTypedCommentIsPostedStoredAndShown() throws Exception {
		open(true);
		send("  Hello there ");
		// Leading and trailing spaces are trimmed before the comment is shown.
		Backend.waitFor(() -> bodies().get(0).equals("Hello there"));
		send("Second");
		Backend.waitFor(() -> bodies().get(0).equals("Second"));
		// The newest post comes first, each send makes one POST, and the input box is cleared
		// after sending.
		assertEquals(List.of("Second", "Hello there"), bodies().subList(0, 2));
		assertEquals(2, requests("POST /comments/post?"));
		assertEquals("", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());
	}

	/** The name and elapsed time under the top row. */
	private String topDetails() {
		return ((TextView) list.getChildAt(0).findViewById(R.id.comment_details_tv)).getText().toString();
	}

	@Test
	public void aPostedCommentCarriesItsTimeAndTheDevicesAccount() throws Exception {
		open(true);
		send("Before");
		Backend.waitFor(() -> bodies().get(0).equals("Before"));
		// Before any profile exists, the details show a name built from the device id and the
		// elapsed time now.
		assertEquals("User dev-1 now", topDetails());
		String picture = server.baseUrl() + "/images/photo2.png";
		// Storing a profile for the device on the server changes the name shown on later posts and
		// the picture carried in the row.
		HttpClient.get().postRequest(server.baseUrl() + "/user/profile?deviceId=dev-1", List.of(new BasicNameValuePair("twitter_id", "5"),
				new BasicNameValuePair("twitter_name", "Mira Stage"), new BasicNameValuePair("twitter_image", picture)));
		send("After");
		Backend.waitFor(() -> bodies().get(0).equals("After"));
		assertEquals("Mira Stage now", topDetails());
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The tapped row passed on to the replies screen carries the profile picture URL.
		assertEquals(picture, ((DataRow) intent.getSerializableExtra("parentComment")).getValue(R.string.K_PROFILE_IMAGE));
		CommentsRepliesActivity replies = start(CommentsRepliesActivity.class, intent);
		String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
		// The replies header's add_info text begins with today's UTC date, taken from the post's
		// time.
		assertTrue(((TextView) replies.findViewById(R.id.add_info)).getText().toString().startsWith(today));
	}

	/** The type-a-comment bars on the screen. */
	private int inputBars() {
		ViewGroup root = activity.findViewById(R.id.root_view);
		int bars = 0;
		// Counts the direct children of root_view that contain a comment_text box.
		for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).findViewById(R.id.comment_text) != null) bars++;
		return bars;
	}

	@Test
	public void aRecreatedListViewShowsItsCommentsUnderOneInputBar() throws Exception {
		open(true);
		androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
		androidx.fragment.app.Fragment comments = fragments.findFragmentById(R.id.comments_container);
		// Detaching and attaching the fragment rebuilds its view. The list must therefore be
		// looked up again, and it must reload without adding a second input bar.
		fragments.beginTransaction().detach(comments).commitNow();
		fragments.beginTransaction().attach(comments).commitNow();
		list = activity.findViewById(R.id.recyclerview);
		Backend.waitFor(() -> !bodies().isEmpty());
		assertEquals("Comment 45", bodies().get(0));
		assertEquals(1, inputBars());
	}

	@Test
	public void aFailedLoadMoreStopsTheSpinnerAndSaysSo() throws Exception {
		open(true);
		// With the server stopped, loading page 2 fails: an error toast appears and the footer's
		// load_more_progress is hidden.
		server.stop();
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
		View footer = ((CommentsListFragment.CommentsAdapter) list.getAdapter()).footers.get(0);
		assertEquals(View.GONE, footer.findViewById(R.id.load_more_progress).getVisibility());
		// back online, the next scroll asks for page 2 again
		server = Backend.start();
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 44 + 1);
		assertEquals(1, requests("GET /comments/list?appId=39169&commentType=news&itemId=7&parentId=0&page=2"));
	}

	@Test
	public void aDraftAndItsPictureOutliveARotation() throws Exception {
		open(true);
		java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
		// Hands the activity a picked picture as a result, which makes the attached-photo row
		// appear.
		activity.onActivityResult(118, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Backend.waitFor(() -> activity.findViewById(R.id.photo_attached_layout).getVisibility() == View.VISIBLE);
		((EditText) activity.findViewById(R.id.comment_text)).setText("Half a thought");
		// recreate() rebuilds the activity as a rotation does. The draft text and the attached
		// picture must survive, still under a single input bar.
		activity = (CommentsActivity) opened.get(0).recreate().get();
		assertEquals("Half a thought", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_attached_layout).getVisibility());
		assertEquals(1, inputBars());
	}

	@Test
	public void aPostWithNoTextNorPictureSendsNothing() throws Exception {
		open(true);
		// Whitespace alone counts as no text, so with no picture the post is refused with a toast
		// and no POST is sent.
		send("   ");
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("POST"));
	}

	@Test
	public void offlineAPostOnlyToasts() throws Exception {
		open(true);
		// Clearing the active network makes the app see itself offline, so the post only shows a
		// toast.
		shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("Hello");
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("POST"));
	}

	@Test
	public void ownCommentsAreDeletedOnTheServer() throws Exception {
		open(false);
		assertEquals("Comment 46", bodies().get(0));
		View delete = ((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(0);
		// In own-comments mode the list starts at Comment 46. The first button in buttons_layout
		// stays hidden until a row's delete checkbox is ticked.
		assertEquals(View.GONE, delete.getVisibility());
		list.getChildAt(0).findViewById(R.id.checkbox_delete).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Confirms the dialog. One delete request for id 46 follows, Comment 41 moves to the top,
		// and the button hides again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> bodies().get(0).equals("Comment 41"));
		assertEquals(1, requests("GET /comments/delete?appId=39169&id=46"));
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void aTapOpensTheRepliesWithTheRow() throws Exception {
		open(true);
		list.getChildAt(0).performClick();
		Intent replies = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentsRepliesActivity.class.getName(), replies.getComponent().getClassName());
		// The replies screen gets the tapped row, its comment id, and the item id, comment type
		// and controller of the list screen.
		assertEquals("Comment 45", ((DataRow) replies.getSerializableExtra("parentComment")).getValue(R.string.K_BODY));
		assertEquals("45", replies.getStringExtra("commentId"));
		assertEquals("7", replies.getStringExtra("itemId"));
		assertEquals("news", replies.getStringExtra("comment_type"));
		assertEquals("NewsDetailViewController", replies.getStringExtra("controller"));
	}

	@Test
	public void aGalleryPictureIsPostedAsMultipart() throws Exception {
		open(true);
		java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
		// Four bytes, so the image stored with the post can be checked by its length.
		java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3, (byte) 0xFF});
		activity.onActivityResult(118, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Backend.waitFor(() -> activity.findViewById(R.id.photo_attached_layout).getVisibility() == View.VISIBLE);
		// An empty text is allowed when a picture is attached. The new top row has an empty body
		// and a visible attachment.
		send("");
		Backend.waitFor(() -> bodies().get(0).isEmpty());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.attachment_iv).getVisibility());
		// The server returns the stored picture with the same four bytes that were sent.
		assertEquals(4, HttpClient.get().getBinary(server.baseUrl() + "/comments/image?id=48").length);
	}

	@Test
	public void repliesWithoutTheParentExtraTakeTheHeaderFromTheServer() throws Exception {
		Intent intent = new Intent(App.get(), CommentsRepliesActivity.class).putExtra("commentId", "45")
				.putExtra("comment_type", "news").putExtra("itemId", "7");
		CommentsRepliesActivity replies = start(CommentsRepliesActivity.class, intent);
		TextView title = replies.findViewById(R.id.news_title);
		// Without a parentComment extra, the replies screen fetches comment 45 itself and shows
		// its body as the title.
		Backend.waitFor(() -> title.getText().length() > 0);
		assertEquals("Comment 45", title.getText().toString());
	}
}

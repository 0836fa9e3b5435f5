/*
 * Opens CommentsRepliesActivity on comment 45 from the local backend and checks what the detail
 * base builds. That covers the header with the comment's text, author and time under a bound
 * toolbar, the attached picture, the action panel, and the share, report, like and picture
 * actions. openComment builds the parent comment from key/value pairs, starts the screen and waits
 * until it has fully loaded, so every test begins from the same settled state. stop destroys the
 * screen before stopping the server.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The detail base as CommentsRepliesActivity completes it, opened on comment 45 of the server. */
@RunWith(RobolectricTestRunner.class)
public class BaseDetailMvpActivityTest {
	private BackendServer server;
	private ActivityController<CommentsRepliesActivity> screen;
	private CommentsRepliesActivity activity;
	/**
	 * The comment's picture URL, which share and the photo screen are expected to pass on
	 * unchanged.
	 */
	private String image;

	@Before
	public void openComment() throws Exception {
		server = Backend.start();
		image = server.baseUrl() + "/images/photo2.png";
		// Seven key/value pairs, read two entries at a time from the array below.
		DataRow parent = new DataRow(7);
		String[] values = {"id", "45", "body", "Comment 45", "nickname", "User dev-0", "created", "2026-01-18 12:00:00",
				"deviceId", "dev-0", "profileImage", server.baseUrl() + "/images/photo1.png", "img", image};
		// The step of 2 pairs each key with the value that follows it.
		for (int i = 0; i < values.length; i += 2) parent.addValue(values[i], values[i + 1]);
		Intent intent = new Intent(App.get(), CommentsRepliesActivity.class).putExtra("parentComment", parent)
				.putExtra("commentId", "45").putExtra("comment_type", "news").putExtra("itemId", "7")
				.putExtra("controller", "NewsDetailViewController");
		screen = Robolectric.buildActivity(CommentsRepliesActivity.class, intent).setup();
		activity = screen.get();
		// The wait covers initialization, the like-count request and the replies page, where 2
		// replies plus the footer row make 3 items.
		androidx.recyclerview.widget.RecyclerView replies = activity.findViewById(R.id.recyclerview);
		// the replies' page (2 and the footer) sets the header again when it comes
		Backend.waitFor(() -> activity.initialized && server.requests().stream().anyMatch(r -> r.startsWith("GET /likes/count"))
				&& replies.getAdapter() != null && replies.getAdapter().getItemCount() == 2 + 1);
	}

	@After
	public void stop() {
		screen.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void theHeaderShowsTheCommentUnderABoundToolbar() {
		// The toolbar, title, description and extra-info views are fields bound by the base
		// activity and are read here straight from the activity.
		assertNotNull(activity.toolbar);
		assertEquals("Comment 45", activity.titleTV.getText().toString());
		assertEquals("User dev-0", activity.descriptionTV.getText().toString());
		assertEquals("2026-01-18 12:00:00", activity.additionalInfoTV.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void aThreeLineTitleAndThePictureFitBetweenTheToolbarAndThePanel() {
		// Text long enough to need more than three lines. Idling the main looper lets the new text
		// be laid out.
		activity.titleTV.setText("A comment long enough to fill all three lines of the header's title, and then some more words after");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.titleTV.getLineCount() >= 3); // shown in its three lines (maxLines)
		int toolbarBottom = activity.findViewById(R.id.toolbar_view).getBottom();
		View picture = activity.findViewById(R.id.attachment_iv);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertTrue(activity.findViewById(R.id.thumbnail_iv).getTop() >= toolbarBottom);
		// The title's top is relative to its parent, so the parent's top is added before comparing
		// with the toolbar's bottom.
		assertTrue(activity.findViewById(R.id.linear_layout).getTop() + activity.titleTV.getTop() >= toolbarBottom);
		// The picture stays visible and ends above the action panel, so the panel does not cover
		// it.
		assertTrue(picture.getBottom() <= activity.actionPanel.getTop());
	}

	@Test
	public void theActionPanelHoldsShareAndComment() {
		// Share comes first and comment second. The like action is not one of the panel's two
		// children.
		assertEquals(2, activity.actionPanel.getChildCount());
		assertSame(activity.actionShare, activity.actionPanel.getChildAt(0));
		assertSame(activity.actionComment, activity.actionPanel.getChildAt(1));
	}

	@Test
	public void shareSendsTheComment() {
		activity.actionShare.performClick();
		// The started intent is a chooser, so the SEND intent is read from its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text begins with the title, the author and the picture URL, one per line.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Comment 45\nUser dev-0\n" + image));
	}

	@Test
	public void theReportIconFlagsTheComment() throws Exception {
		((ViewGroup) activity.toolbar.findViewById(R.id.buttons_layout)).getChildAt(0).performClick();
		// The report's response arrives asynchronously, so the test waits for the confirming
		// toast. Only then are its text and the flag request carrying id=45 checked.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.comment_reported), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET /comments/flag\\?.*id=45.*")));
	}

	@Test
	public void aLikeReachesTheServerAndTheCountUpdates() throws Exception {
		activity.actionLike.performClick();
		// The like turns selected once the server answers. The count in the like view's second
		// child then reads "1".
		Backend.waitFor(() -> activity.actionLike.isSelected());
		assertEquals("1", ((TextView) activity.actionLike.getChildAt(1)).getText().toString());
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /likes/like?")));
	}

	@Test
	public void theCommentsPictureOpensThePhotoScreen() {
		activity.findViewById(R.id.attachment_iv).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		// The picture's URL goes to the photo screen as "thumbnail", and the photo screen takes
		// its title from the comment.
		assertEquals(image, photo.getStringExtra("thumbnail"));
		PhotoViewActivity screen = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
		assertEquals("Comment 45", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
	}
}

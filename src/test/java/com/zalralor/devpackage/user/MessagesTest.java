/*
 * Checks the two message screens. One is a thread's replies, loaded from the local backend into a
 * RecyclerView; the other is a list of threads that opens the tapped one. The replies screen is
 * driven through its lifecycle by hand: after create only a loading row exists, and the messages
 * arrive once the activity is started and visible. Both lists are measured and laid out at 480 by
 * 800 so their rows exist and can be inspected.
 */
package com.zalralor.devpackage.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Test
	public void aThreadShowsItsMessagesOwnAndOthers() throws Exception {
		// Gives the device a fixed id, so which messages count as its own does not depend on the
		// machine running the test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		BackendServer server = Backend.start();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesRepliesActivity.class)
					.putExtra("parentId", "t-1").putExtra("userId", "dev-2");
			ActivityController<MessagesRepliesActivity> controller = Robolectric.buildActivity(MessagesRepliesActivity.class, intent).create();
			RecyclerView list = controller.get().findViewById(R.id.recycler_view);
			MessagesRecycleAdapter adapter = (MessagesRecycleAdapter) list.getAdapter();
			assertEquals(1, adapter.getItemCount());
			// Before the activity starts, the adapter holds a single loading row.
			assertEquals((int) adapter.LOADING, adapter.getItemViewType(0));

			controller.start().resume().visible();
			// Once the activity is started, the thread's two messages arrive, with the other
			// person's message first and the device's own second.
			Backend.waitFor(() -> adapter.getItemCount() == 2);
			assertEquals((int) adapter.OTHER_MESSAGE, adapter.getItemViewType(0));
			assertEquals((int) adapter.MY_MESSAGE, adapter.getItemViewType(1));
			// A RecyclerView creates view holders only when it is laid out, so without this step
			// findViewHolderForAdapterPosition would return null.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			MessagesRecycleAdapter.BaseViewHolder other = (MessagesRecycleAdapter.BaseViewHolder) list.findViewHolderForAdapterPosition(0);
			MessagesRecycleAdapter.BaseViewHolder mine = (MessagesRecycleAdapter.BaseViewHolder) list.findViewHolderForAdapterPosition(1);
			assertEquals("Are you at the show tonight?", other.mCommentTV.getText().toString());
			assertTrue(other.mCommentDetailsTV.getText().toString().startsWith("Mara "));
			assertEquals("Yes, near the stage.", mine.mCommentTV.getText().toString());
			// The other person's avatar sits at the row's left edge, just inside the foreground's
			// padding. The avatar of the device's own message is pushed right, past 100 pixels.
			assertEquals(0, other.mAvatarIV.getLeft() - other.viewForeground.getPaddingLeft());
			assertTrue(mine.mAvatarIV.getLeft() > 100);
			// The thread is fetched from the messages feed with query parameters.
			assertTrue(server.requests().toString().contains("/feeds/messages.plist?"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds one thread row for the list adapter, with the reply count kept as text.
	 */
	private static DataRow thread(String id, String from, String nickname, String replies) {
		DataRow row = new DataRow(8);
		row.addValue(R.string.K_ID, id);
		row.addValue(R.string.K_FROM_DEVICE_ID, from);
		row.addValue(R.string.K_NICKNAME, nickname);
		row.addValue(R.string.K_BODY, "Hello from " + nickname);
		row.addValue(R.string.K_CREATED, "2026-12-01 18:00:00");
		row.addValue(R.string.K_REPLY_COUNT, replies);
		row.addValue(R.string.K_PROFILE_IMAGE, "");
		return row;
	}

	@Test
	public void aThreadListOpensTheTappedThread() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		host.setContentView(list);
		MessagesListAdapter adapter = new MessagesListAdapter(host);
		// Two threads: one with 3 replies and one with none.
		adapter.setItems(Arrays.asList(thread("t-1", "dev-2", "Mara", "3"), thread("t-2", "dev-3", "Ivo", "0")));
		list.setAdapter(adapter);
		// The adapter also serves as the list's click listener.
		list.setOnItemClickListener(adapter);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		assertEquals(2, list.getChildCount());
		assertEquals("Hello from Mara", ((TextView) list.getChildAt(0).findViewById(R.id.comment_tv)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.comment_count_tv)).getText().toString().contains("3"));
		// A thread with no replies shows an empty count rather than "0".
		assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.comment_count_tv)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(MessagesRepliesActivity.class.getName(), opened.getComponent().getClassName());
		// The opened screen gets the thread's id as parentId and the sender's device id as userId,
		// the same extras the replies test starts with. No chatId extra is sent.
		assertEquals("t-1", opened.getStringExtra("parentId"));
		assertEquals("dev-2", opened.getStringExtra("userId"));
		assertFalse(opened.hasExtra("chatId"));
	}
}

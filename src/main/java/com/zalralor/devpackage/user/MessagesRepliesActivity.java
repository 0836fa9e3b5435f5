/*
 * Lists a thread's replies through a MessagesRecycleAdapter in replies mode, given the device id.
 * The list is wired to the adapter before the feed for the parentId extra is requested. Both
 * answers post a new list to the adapter: the feed's rows, or an empty list on error.
 */
package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.app_39169.R;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;

/**
 * A message thread (extras "parentId", "userId", and from the recycler list "chatId",
 * "interlocutor_id"): its messages, the user's own on the right and the other's on the left.
 */
public class MessagesRepliesActivity extends BaseActivity {
	private MessagesRecycleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_replies);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar();
		// The override first lets the base adapter bind, then aligns the row's foreground to the
		// end for MY_MESSAGE rows and to the start otherwise. Alignment is set on every bind, so a
		// recycled holder never keeps the other side's alignment.
		adapter = new MessagesRecycleAdapter(this, confMan.getDeviceId()) {
			@Override
			public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				// Holders without a foreground view are left as the base bound them.
				if (holder.viewForeground != null) holder.viewForeground.setGravity(
						getItemViewType(position) == MY_MESSAGE ? Gravity.END : Gravity.START);
			}
		};
		adapter.setIsReplies(true);
		RecyclerView list = findViewById(R.id.recycler_view);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		// The load item is added before the request starts, so the list has something to show
		// while waiting.
		adapter.addLoadItem(true);
		DataAccess.newInstance().getFreshData(confMan.getMessagesUrl(extras.getString("parentId")), AppSections.MESSAGE_REPLIES, this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> adapter.setItems(((AbstractDataRowModel) data).getData()));
	}

	@Override
	public void onDataError(Exception e) {
		// A failed request sets an empty list, just as a feed with no rows would.
		handler.post(() -> adapter.setItems(new ArrayList<>()));
	}
}

package com.zalralor.devpackage.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * Comments on their own screen: an item's comments (extras "itemId", "comment_type",
 * "controller"), or, without an item, the user's own comments, which can be deleted. Activity
 * results go to the ActivityResultBus, so the comments fragment gets its pictures.
 */
public class CommentsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		ViewBuilder.windowBackground(findViewById(R.id.root_view));
		configToolBar(getString(R.string.comments));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.comments_container, CommentsListFragment.newInstance(
					extras.getString("comment_type", ""), extras.getString("controller"), extras.getString("itemId", "0"),
					"0", !extras.containsKey("itemId"))).commit();
		}
	}

	/** Adds an icon-font button to the toolbar; the caller sets its click listener. */
	public View addIconToToolBar(int iconStringRes) {
		return addFontIconToToolBar(iconStringRes);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
	}
}

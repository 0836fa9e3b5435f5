package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThreadFactory;

/**
 * Likes an item (a second like takes it back) on the server, and reads its like count. The
 * server answers both as "count,voted", which goes to the callback on the main thread.
 */
public class OnLikeClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String guid;
	private final String controller;
	private final OnUserActionLiked callback;

	public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
		this.activity = activity;
		this.guid = guid;
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		GATrackingHelper.trackLike(GATrackingHelper.getDetailScreenByController(controller));
		request(ConfigManager.get().getLikeUrl(controller, guid));
	}

	public void getLikesCount() {
		request(ConfigManager.get().getLikesCountUrl(controller, guid));
	}

	private void request(final String url) {
		ThreadFactory.newThread(() -> {
			final String[] answer = HttpClient.get().makeHttpGetRequestGetString(url).split(",");
			if (answer.length < 2 || !answer[0].matches("\\d+")) return;
			activity.runOnUiThread(() -> callback.onLikedSuccess(Integer.parseInt(answer[0]), Boolean.parseBoolean(answer[1])));
		}, "like").start();
	}
}

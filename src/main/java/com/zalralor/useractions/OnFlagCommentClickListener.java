/*
 * Reports a comment on click: it logs the flag to analytics, requests the flag URL for the
 * comment's id on a background thread, and shows a toast saying whether the server accepted it.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ThreadFactory;

/** Reports a comment to the server; a toast tells when the server took it. */
public class OnFlagCommentClickListener implements View.OnClickListener {
	private final String commentId;

	public OnFlagCommentClickListener(Activity activity, String commentId) {
		this.commentId = commentId;
	}

	@Override
	public void onClick(View v) {
		GATrackingHelper.trackFlagComment();
		final String url = ConfigManager.get().getFlagCommentUrl(commentId);
		ThreadFactory.newThread(() -> {
			// Only a body of exactly "true" counts as accepted; any other answer, null included,
			// gives the try-again toast.
			boolean flagged = "true".equals(HttpClient.get().makeHttpGetRequestGetString(url));
			MoroToast.makeText(flagged ? R.string.comment_reported : R.string.error_try_again, Toast.LENGTH_SHORT);
		}, "flag").start();
	}
}

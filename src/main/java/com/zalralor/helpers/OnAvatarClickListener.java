package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.devpackage.user.UserProfileActivity;

/**
 * A tap on a user's avatar opens that user's profile (nothing for a row without a user).
 */
public class OnAvatarClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String deviceId;
	private final String nickname;

	public OnAvatarClickListener(Activity activity, String deviceId) {
		this(activity, deviceId, null);
	}

	public OnAvatarClickListener(Activity activity, String deviceId, String nickname) {
		this.activity = activity;
		this.deviceId = deviceId;
		this.nickname = nickname;
	}

	/** As the three-argument form; extra is not read. */
	public OnAvatarClickListener(Activity activity, String deviceId, String nickname, Object extra) {
		this(activity, deviceId, nickname);
	}

	@Override
	public void onClick(View v) {
		if (activity == null || Utils.isEmpty(deviceId)) return;
		Intent intent = new Intent(activity, UserProfileActivity.class);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("title", nickname);
		activity.startActivity(intent);
	}
}

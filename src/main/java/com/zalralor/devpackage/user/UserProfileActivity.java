/*
 * Finds the name and avatar views before requesting the profile feed for the deviceId extra,
 * because onDataReady writes into them. Only the feed's first row is used: its nickname becomes
 * the title text, and its picture address, when present, loads into the avatar over a placeholder.
 */
package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.app_39169.R;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * A user's profile ("deviceId" extra): the nickname and picture of the profile feed.
 */
public class UserProfileActivity extends BaseActivity {
	private TextView name;
	private ImageView avatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar();
		name = findViewById(R.id.name);
		avatar = findViewById(R.id.avatar);
		DataAccess.newInstance().getFreshData(confMan.getUserProfileUrl(extras.getString("deviceId")), AppSections.USER_PROFILE, this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			DataRow profile = ((AbstractDataRowModel) data).getFirst();
			// An empty feed, or a screen that closed before the answer came, leaves the views
			// untouched. The destroyed check also keeps Glide from being started with a destroyed
			// activity, which it rejects.
			if (profile == null || isDestroyed()) return;
			ViewBuilder.contentTitleText(name, profile.getValue(R.string.K_NICKNAME));
			String image = profile.getValue(R.string.K_PROFILE_IMAGE);
			// Without an address, the avatar keeps the image its layout gives it.
			if (!Utils.isEmpty(image)) {
				Glide.with(this).load(UrlHelper.toHttps(image)).placeholder(Utils.getPlaceholderId()).into(avatar);
			}
		});
	}
}

package com.zalralor.devpackage.user;

import android.os.Bundle;

import com.zalralor.framework.BaseDetailActivity;

/**
 * Detail screens of the social features (a comment and its replies). The configuration and
 * preferences the detail base reads are ready before the subclass sets its content view, and
 * activity results go to the ActivityResultBus as in the detail base, so the comments fragment
 * gets its camera and gallery pictures.
 */
public abstract class BaseSocialActivity extends BaseDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfigManager();
	}

	/** The collapsed toolbar's title. */
	protected void setToolbarValue(String title) {
		toolbar.setTitle(title == null ? "" : title);
	}
}

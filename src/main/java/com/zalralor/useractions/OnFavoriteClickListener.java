/*
 * Toggles an item's favourite flag on each click: it flips the stored preference, reports the add
 * or the removal to analytics, sends the matching server URL on a background thread, and gives the
 * callback the new value at once.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

/**
 * Sets or clears an item's favourite flag: in the preferences under the key the detail screens
 * read ("favortie_<controller>_<guid>"), and on the server.
 */
public class OnFavoriteClickListener implements View.OnClickListener {
	private final String guid;
	private final String controller;
	private final OnUserActionFavorite callback;

	public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
		this.guid = guid;
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Controller "News" and guid "42" give the key "favortie_News_42".
		String key = Strings.build("favortie", "_", controller, "_", guid);
		boolean favorite = !PreferenceManager.get().getBoolean(key);
		PreferenceManager.get().setBoolean(key, favorite);
		GAScreen screen = GATrackingHelper.getDetailScreenByController(controller);
		if (favorite) GATrackingHelper.trackFavoriteAdd(screen);
		else GATrackingHelper.trackFavoriteRemove(screen);
		final String url = ConfigManager.get().getFavoriteUrl(favorite ? "add" : "remove", controller, guid);
		// The server's answer is never read, so the local flag stays as set whatever the request
		// returns.
		ThreadFactory.newThread(() -> HttpClient.get().makeHttpGetRequestGetString(url), "favorite").start();
		// Runs on the click's thread before the request finishes, so the callback gets the new
		// value even if the server never receives it.
		callback.onFavoriteSuccess(favorite);
	}
}

/*
 * Public entry point for the host app, reached through the single instance get() returns. start
 * clears the recorded user actions and passes the context and server URL to SignalInternal;
 * userActionOnContent logs each action and appends it, and getUserActions hands back a copy.
 * Opt-out is an end time kept in the SDK's preferences, so every method that reads or writes it
 * needs start to have run first.
 */
package com.aldavio.sdk.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's public face: its start, the user's actions on content, and the user's opt-out.
 */
public class Signal {
	private static final String TAG = "Signal";
	private static final Signal INSTANCE = new Signal();

	public enum SignalUserActionType {
		CLICK_LEFT_BUTTON, CLICK_RIGHT_BUTTON, CLICK_OPEN_BUTTON, CLICK_CLOSE_BUTTON, CLICK_AWAY_TO_CLOSE,
		SWIPE_LEFT, SWIPE_RIGHT, NOTICE_ACCEPT, NOTICE_DECLINE
	}

	/**
	 * Kept in the order reported. Each start empties it, so the list covers only actions since the
	 * last start.
	 */
	private final List<SignalUserActionType> mUserActions = new ArrayList<>();

	public static Signal get() {
		return INSTANCE;
	}

	/** Starts the SDK against its server at baseUrl. */
	public void start(Context context, String baseUrl) {
		mUserActions.clear();
		SignalInternal.getInternal().start(context, baseUrl);
	}

	public void userActionOnContent(SignalActivation content, SignalUserActionType action) {
		Log.v(TAG, action + " on " + content);
		mUserActions.add(action);
	}

	/** The actions reported since start, oldest first. */
	public List<SignalUserActionType> getUserActions() {
		// Callers get a copy, so changing it leaves the recorded list as it was.
		return new ArrayList<>(mUserActions);
	}

	public void engagedContent(SignalActivation content) {
		Log.v(TAG, "Engaged with " + content);
	}

	public boolean isUserOptedOut() {
		// The user is opted out while the stored end time is still ahead of now. With no stored
		// value, the default 0 means not opted out.
		return SignalInternal.getInternal().getPreferences().getLong(Constants.PREF_OPTED_OUT_UNTIL, 0) > System.currentTimeMillis();
	}

	public boolean getNoticeAndChoice() {
		return SignalInternal.getInternal().getNoticeAndChoice();
	}

	public void userOptOutOneHour() {
		// For example, a call at time T stores T + 3,600,000 ms, and isUserOptedOut turns false
		// one hour later.
		optOutUntil(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
	}

	public void userOptOut() {
		// The clock never reaches Long.MAX_VALUE, so this opt-out lasts until the key is written
		// again.
		optOutUntil(Long.MAX_VALUE);
	}

	private void optOutUntil(long time) {
		// commit writes synchronously, so isUserOptedOut sees the new end time as soon as this
		// returns.
		SignalInternal.getInternal().getPreferences().edit().putLong(Constants.PREF_OPTED_OUT_UNTIL, time).commit();
	}
}

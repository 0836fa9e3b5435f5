/*
 * Tracks the one card dialog the SDK currently holds. showCard does nothing while the user is
 * opted out, and otherwise replaces any showing card with a new one. didExpandCard and
 * didCloseCard clear the reference.
 */
package com.aldavio.sdk.ui.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;

/** Keeps the card on screen: one at a time, none while the user has opted out. */
public class SignalUIInternal {
	private static final String TAG = "SignalUIInternal";
	private static final SignalUIInternal INSTANCE = new SignalUIInternal();
	private SignalProximityCardDialog mCard;

	public static SignalUIInternal getInternal() {
		return INSTANCE;
	}

	public SharedPreferences getPreferences() {
		return SignalInternal.getInternal().getPreferences();
	}

	public void showCard(Context context, SignalActivation activation) {
		// The opt-out check reads preferences, so start must have run before this.
		if (Signal.get().isUserOptedOut()) {
			Log.v(TAG, "User opted out, no card for " + activation);
			return;
		}
		// A card that is still showing is dismissed before its replacement is created.
		if (mCard != null && mCard.isShowing())
			mCard.dismiss();
		mCard = new SignalProximityCardDialog(context, activation);
	}

	public void didExpandCard() {
		Log.v(TAG, "Card expanded");
		// With the reference cleared, a later showCard has nothing to dismiss.
		mCard = null;
	}

	public void didCloseCard() {
		Log.v(TAG, "Card closed");
		mCard = null;
	}
}

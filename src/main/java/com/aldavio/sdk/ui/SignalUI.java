package com.aldavio.sdk.ui;

import android.content.Context;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

/** The SDK's UI: shows the card of an activation, and asks the host app's client before a card opens a link. */
public class SignalUI {
	private static final SignalUI INSTANCE = new SignalUI();
	private SignalUIClient mClient;

	public static SignalUI get() {
		return INSTANCE;
	}

	public SignalUIClient getClient() {
		return mClient;
	}

	public void setClient(SignalUIClient client) {
		mClient = client;
	}

	/** Shows the activation's card over the context (an activity). */
	public void showActivation(Context context, SignalActivation activation) {
		SignalUIInternal.getInternal().showCard(context, activation);
	}
}

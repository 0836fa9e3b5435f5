package com.aldavio.sdk.ui;

import com.aldavio.sdk.core.objects.SignalActivation;

/** The host app's say over the cards. */
public interface SignalUIClient {
	/** Before a card opens url: null keeps it, "" opens nothing, any other text opens that instead. */
	String willExpandSplashCard(SignalActivation content, String url);
}

package com.zalralor.events;

/**
 * Answers of DataAccess. Each answer comes in every form, one after the other; each form does
 * nothing unless a listener overrides it, so a listener handles the forms it needs.
 */
public interface OnDataReadyListener {
	default void onDataReady(Object data) {
	}

	default void onDataReady(Object data, String type) {
	}

	default void onDataReady(Object data, String type, Object requestId) {
	}

	default void onDataError(Exception e) {
	}

	default void onDataError(Exception e, String type) {
	}

	default void onDataError(Exception e, String type, Object requestId) {
	}
}

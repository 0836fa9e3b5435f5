package com.zalralor.events;

/**
 * Answers of DataAccess. Each answer comes in every form, one after the other, so a listener
 * handles the form it needs and leaves the others empty.
 */
public interface OnDataReadyListener {
	void onDataReady(Object data);

	void onDataReady(Object data, String type);

	void onDataReady(Object data, String type, Object requestId);

	void onDataError(Exception e);

	void onDataError(Exception e, String type);

	void onDataError(Exception e, String type, Object requestId);
}

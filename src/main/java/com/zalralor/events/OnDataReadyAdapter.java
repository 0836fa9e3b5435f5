package com.zalralor.events;

/**
 * An OnDataReadyListener that does nothing in each form: extend it and override the forms needed.
 */
public class OnDataReadyAdapter implements OnDataReadyListener {
	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String type) {
	}

	@Override
	public void onDataReady(Object data, String type, Object requestId) {
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String type) {
	}

	@Override
	public void onDataError(Exception e, String type, Object requestId) {
	}
}

package com.zalralor.framework;

/**
 * A StateCheckRunnable that carries the data it was handed for execute().
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {
	protected Object data;

	public void setData(Object data) {
		this.data = data;
	}
}

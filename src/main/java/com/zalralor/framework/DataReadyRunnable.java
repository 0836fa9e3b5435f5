package com.zalralor.framework;

/**
 * A runnable that carries the data it was handed and runs execute() only while enabled (a screen
 * disables it when it goes away, so a late post does nothing).
 */
public abstract class DataReadyRunnable implements Runnable {
	protected Object data;
	private volatile boolean enabled = true;

	public void setData(Object data) {
		this.data = data;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled) execute();
	}

	public abstract void execute();
}

package com.zalralor.framework;

/**
 * A runnable that runs execute() only while enabled (a screen disables it when it goes away).
 */
public abstract class StateCheckRunnable implements Runnable {
	private volatile boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled) execute();
	}

	public abstract void execute();
}

package com.zalralor.helpers;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on only when the interval has gone by since the last one.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
	private final long minIntervalMs;
	private long lastClick = -1;

	public DebouncedOnClickListener(long minIntervalMs) {
		this.minIntervalMs = minIntervalMs;
	}

	public abstract void onDebouncedClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (lastClick < 0 || now - lastClick >= minIntervalMs) {
			lastClick = now;
			onDebouncedClick(v);
		}
	}
}

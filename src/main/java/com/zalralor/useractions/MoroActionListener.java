package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

/**
 * A click that runs the user action of a screen (execute).
 */
public abstract class MoroActionListener implements View.OnClickListener {
	protected final Activity activity;

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	public abstract void execute();

	@Override
	public void onClick(View v) {
		execute();
	}
}

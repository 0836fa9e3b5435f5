package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

/** A click that runs the action of execute() for the activity. */
public abstract class MoroActionListener implements View.OnClickListener {
	protected final Activity activity;

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		execute();
	}

	public abstract void execute();
}

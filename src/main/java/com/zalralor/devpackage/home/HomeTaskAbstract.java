package com.zalralor.devpackage.home;

import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.PreferenceManager;

/**
 * A part of the home screen's work, run by the home screen: execute builds it, start and stop
 * follow the screen.
 */
abstract class HomeTaskAbstract {
	protected final BaseActivity activity;
	protected final ConfigManager confMan = ConfigManager.get();
	protected final PreferenceManager prefMan = PreferenceManager.get();

	HomeTaskAbstract(BaseActivity activity) {
		this.activity = activity;
	}

	public abstract void execute();

	public abstract void start();

	public abstract void stop();
}

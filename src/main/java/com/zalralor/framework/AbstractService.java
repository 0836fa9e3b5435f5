package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * The app's services: started, not bound, with the app's preferences.
 */
public abstract class AbstractService extends Service {
	protected PreferenceManager prefMan;

	@Override
	public void onCreate() {
		super.onCreate();
		prefMan = PreferenceManager.get();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

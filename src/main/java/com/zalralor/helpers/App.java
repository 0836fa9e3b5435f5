package com.zalralor.helpers;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app's context and its Dagger component.
 */
public class App extends Application {
	private static App instance;
	private AppComponent component;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		component = DaggerAppComponent.create();
	}

	public static Context get() {
		return instance;
	}

	public AppComponent getComponent() {
		return component;
	}
}

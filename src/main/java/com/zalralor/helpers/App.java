package com.zalralor.helpers;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.indoormap.IndoorDataProvider;
import com.point_consulting.pc_indoormapoverlaylib.Manager;

import java.io.IOException;

/**
 * The application: holds the app's context and its Dagger component.
 */
public class App extends Application {
	private static App instance;
	private static Tracker tracker;
	private AppComponent component;
	/** The indoor map's data: the venue's features, searched by the search box's suggestions. */
	public IndoorDataProvider indoorDataProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		component = DaggerAppComponent.create();
		ThemeManager.get().setConfiguration(ConfigManager.get().getModel());
		indoorDataProvider = new IndoorDataProvider(this, true);
		try {
			indoorDataProvider.m_manager = Manager.fromAsset(this, "venue.json");
		} catch (IOException e) {
			L.e("App", "venue: " + e);
		}
	}

	public static Context get() {
		return instance;
	}

	/** The app's one analytics tracker, for the app id of the configuration. */
	public static synchronized Tracker getTracker() {
		if (tracker == null) tracker = GoogleAnalytics.getInstance(instance).newTracker(ConfigManager.get().getAppId());
		return tracker;
	}

	public AppComponent getComponent() {
		return component;
	}
}

/*
 * A singleton over the app's private SharedPreferences file named "app". Setters write with apply,
 * so they return before the change reaches disk, while reads see the new value at once.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class PreferenceManager {
	private static PreferenceManager instance;
	private final Context app;
	private final SharedPreferences prefs;

	private PreferenceManager() {
		app = App.get();
		prefs = app.getSharedPreferences("app", Context.MODE_PRIVATE);
	}

	/** The preferences of the running application. */
	public static synchronized PreferenceManager get() {
		// A new instance is made when App.get() returns a different context from the cached one,
		// so the singleton follows the current application object.
		if (instance == null || instance.app != App.get()) instance = new PreferenceManager();
		return instance;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}

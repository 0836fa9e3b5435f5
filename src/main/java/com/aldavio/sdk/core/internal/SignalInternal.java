/*
 * Holds the SDK's process-wide state behind one instance: the application context and base URL
 * from start, the values the config setters store, and the loaded rules and geofences. start looks
 * for a stored device token first. With a token it fetches the config. Without one it runs
 * RegisterTask, fetches only if registration succeeds, and otherwise records a failed
 * configuration. Other SDK classes read the context and preferences from here, so they depend on
 * start having been called.
 */
package com.aldavio.sdk.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.tasks.InitializeTask;
import com.aldavio.sdk.core.internal.tasks.RegisterTask;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's state: its server's base URL, the settings the config applies, the rules and
 * geofences in force. start registers the device when it has no token, then fetches the config.
 */
public class SignalInternal implements Constants {
	private static final String TAG = "SignalInternal";
	private static final SignalInternal INSTANCE = new SignalInternal();

	private Context mContext;
	private String mBaseUrl;
	/**
	 * Boxed so it can be null as well as true or false. start sets it back to null before each
	 * run.
	 */
	private Boolean mConfigurationResult;

	private boolean mUseLocation, mUseBackground, mUseAudio, mUseBluetooth, mUseBluetoothPrompt;
	private int mAudioLocationTimeoutSec, mBluetoothLocationTimeoutSec, mAudioBackgroundTimeoutSec, mBluetoothBackgroundTimeoutSec;
	private boolean mDisabled, mDeveloperMode, mSecondBand, mCustomPayload, mNoticeAndChoice, mQuiet;
	private String mDeviceFrequencyCap, mCampaignFrequencyCap;
	private List<SignalActivationRule> mActivationRules = new ArrayList<>();
	private List<SignalLocation> mGeofences = new ArrayList<>();
	private float mMaxLocationDistance;

	public static SignalInternal getInternal() {
		return INSTANCE;
	}

	/** Starts the SDK against the server at baseUrl (for example http://127.0.0.1:8080). */
	public void start(Context context, String baseUrl) {
		// The application context outlives any activity passed in, and getPreferences and the
		// database helper use it later.
		mContext = context.getApplicationContext();
		mBaseUrl = baseUrl;
		mConfigurationResult = null;
		// A token saved by an earlier RegisterTask stays in preferences across launches, so
		// registration is skipped.
		if (getPreferences().getString(PREF_DEVICE_TOKEN, null) != null) {
			fetchConfiguration();
			return;
		}
		// RegisterTask sends its request from its constructor, and this listener runs on the main
		// thread.
		new RegisterTask(mContext, result -> {
			// A failed registration leaves no token, so the failure is recorded instead of
			// fetching the config.
			if (result.isSuccess())
				fetchConfiguration();
			else
				didUpdateConfiguration(false);
		});
	}

	private void fetchConfiguration() {
		new InitializeTask(mContext, result -> Log.v(TAG, "Config fetch ended: " + result));
	}

	public Context getContext() {
		return mContext;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public SharedPreferences getPreferences() {
		// mContext is null until start runs, so this cannot be called before start.
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** The last known position when the config allows location, else null. */
	public Location getCurrentLocation() {
		// No lookup is made while location is off or before start.
		if (!mUseLocation || mContext == null)
			return null;
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// The passive provider only reports a fix that something else already obtained, so the
			// result may be null or old.
			return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The SDK hears no beacons here, so it asks for no tagged ones. */
	public List<String> getBeaconTagsForConfig() {
		return Collections.emptyList();
	}

	/**
	 * Of the values these setters store, this class reads mUseLocation, mDisabled, mDeveloperMode
	 * and mNoticeAndChoice.
	 */
	public void setUseLocation(boolean value) { mUseLocation = value; }
	public void setUseBackground(boolean value) { mUseBackground = value; }
	public void setUseAudio(boolean value) { mUseAudio = value; }
	public void setUseBluetooth(boolean value) { mUseBluetooth = value; }
	public void setUseBluetoothPrompt(boolean value) { mUseBluetoothPrompt = value; }
	public void setAudioLocationTimeoutSec(int value) { mAudioLocationTimeoutSec = value; }
	public void setBluetoothLocationTimeoutSec(int value) { mBluetoothLocationTimeoutSec = value; }
	public void setAudioBackgroundTimeoutSec(int value) { mAudioBackgroundTimeoutSec = value; }
	public void setBluetoothBackgroundTimeoutSec(int value) { mBluetoothBackgroundTimeoutSec = value; }
	public void setDisabled(boolean value) { mDisabled = value; }
	public void setDeveloperMode(boolean value) { mDeveloperMode = value; }
	public void setSecondBand(boolean value) { mSecondBand = value; }
	public void setCustomPayload(boolean value) { mCustomPayload = value; }
	public void setNoticeAndChoice(boolean value) { mNoticeAndChoice = value; }
	public void setQuiet(boolean value) { mQuiet = value; }
	public void setDeviceFrequencyCap(String value) { mDeviceFrequencyCap = value; }
	public void setCampaignFrequencyCap(String value) { mCampaignFrequencyCap = value; }

	public boolean getNoticeAndChoice() {
		return mNoticeAndChoice;
	}

	public void updateSdkState() {
		Log.v(TAG, "SDK " + (mDisabled ? "disabled" : "enabled") + (mDeveloperMode ? ", developer mode" : ""));
	}

	/** Reloads the rules from the database after the config replaced them. */
	public void updateConfigActivationRules() {
		DatabaseHelper helper = DatabaseHelper.get();
		// The helper is null before start, and the current rules are then kept.
		if (helper == null)
			return;
		try {
			// Replaces the whole list. If the query throws, the previous rules stay in force.
			mActivationRules = helper.getActivationRuleDao().queryForAll();
		} catch (Exception e) {
			Log.d(TAG, "Can't load activation rules", e);
		} finally {
			// Releases the reference get() took, even when the query throws.
			DatabaseHelper.release();
		}
	}

	public void updateConfigLocation(Float maxLocationDistance) {
		// A missing value becomes 0.
		mMaxLocationDistance = maxLocationDistance == null ? 0f : maxLocationDistance;
	}

	public void geoFencesUpdated(List<SignalLocation> geofences) {
		// The list is kept as passed, not copied.
		mGeofences = geofences;
		Log.v(TAG, geofences.size() + " geofences");
	}

	/** Drops the device's token, which the server refused, and registers again. */
	public void reRegister() {
		// The token is removed first, and synchronously, because RegisterTask builds its request
		// in its constructor. Otherwise createRequest would attach the refused token as the
		// Authorization header.
		getPreferences().edit().remove(PREF_DEVICE_TOKEN).commit();
		new RegisterTask(mContext, result -> Log.v(TAG, "Re-registration ended: " + result));
	}

	public void didUpdateConfiguration(boolean success) {
		Log.v(TAG, "Configuration " + (success ? "updated" : "not updated"));
		mConfigurationResult = success;
	}

	/** Whether the last config fetch since start was applied; null while none has ended. */
	public Boolean getConfigurationResult() {
		return mConfigurationResult;
	}
}

package com.aldavio.sdk.core.internal;

/**
 * Names the SDK shares: its preferences file and the keys it keeps there.
 */
public interface Constants {
	String PREFERENCES_NAME = "com.aldavio.sdk";
	String PREF_DEVICE_TOKEN = "sonic.device_token";
	String PREF_OPTED_OUT_UNTIL = "sonic.opted_out_until";
	int TASK_REGISTER = 1;
}

/*
 * Passes each call unchanged to the matching android.util.Log method, so the SDK's logging goes
 * through one place.
 */
package com.aldavio.sdk.core.internal.util;

/**
 * The SDK's log: android.util.Log.
 */
public class Log {
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, msg, t);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}

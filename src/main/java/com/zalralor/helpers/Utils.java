package com.zalralor.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalralor.app_39169.R;

import java.util.Collection;

/**
 * Small helpers shared by the app.
 */
public class Utils {
	/** The width, in design units, that the launcher's sizes are given for. */
	private static final int DESIGN_WIDTH = 320;

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** "true", "yes" and "1", in any case, are true. */
	public static boolean isTrue(String s) {
		return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"));
	}

	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getDeviceWidth() {
		return App.get().getResources().getDisplayMetrics().widthPixels;
	}

	/** Density-independent pixels to pixels. */
	public static int pix(int dp) {
		return Math.round(dp * App.get().getResources().getDisplayMetrics().density);
	}

	/** Design units to this device's units, scaled by its width in dp. */
	public static Point deviceSizeConversion(Point size) {
		float scale = widthDp() / DESIGN_WIDTH;
		return new Point(Math.round(size.x * scale), Math.round(size.y * scale));
	}

	/** As deviceSizeConversion, with the height scaled to fit the given height in pixels when it is smaller. */
	public static Point deviceSizeConversionWithHeight(Point size, int height) {
		Point converted = deviceSizeConversion(size);
		int maxHeight = Math.round(height / App.get().getResources().getDisplayMetrics().density);
		if (height > 0 && converted.y > maxHeight) {
			converted.x = converted.x * maxHeight / converted.y;
			converted.y = maxHeight;
		}
		return converted;
	}

	private static float widthDp() {
		return getDeviceWidth() / App.get().getResources().getDisplayMetrics().density;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The image shown while a picture loads or when it fails. */
	public static int getPlaceholderId() {
		return R.drawable.placeholder;
	}

	/** The user is logged in to the app's own account (the web login screen sets it). */
	public static boolean isLoggedIn() {
		return PreferenceManager.get().getBoolean("isLoggedIn");
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			App.get().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isCameraAvailable() {
		return App.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static void Log(String msg) {
		Log.d("Utils", msg);
	}
}

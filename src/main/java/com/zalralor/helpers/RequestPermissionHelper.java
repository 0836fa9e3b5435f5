package com.zalralor.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location for what the user sends: asks the system for it when it is not granted, and goes on
 * at once either way, as the location only adds coordinates when there is one.
 */
public class RequestPermissionHelper {
	public interface PermissionListener {
		void permissionAccepted();
	}

	/** title and subtitle tell why; the system's own request dialog shows here, so they are not read. */
	public void requestLocationPermission(Activity activity, String title, String subtitle, PermissionListener listener) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
		listener.permissionAccepted();
	}
}

package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position. */
public class LocationHelper {
	/** The newest last-known location of any provider, or null (none, or no location permission). */
	public static Location getRecentLocation() {
		LocationManager manager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
		Location recent = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (recent == null || location.getTime() > recent.getTime())) recent = location;
			}
		} catch (SecurityException e) {
			return null;
		}
		return recent;
	}
}

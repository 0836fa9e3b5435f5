package com.zalralor.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/** The app's social account. */
public class SocialFeaturesHelper {
	/** Opens the web login screen (named by class, so this helper needs no compile dependency on it). */
	public static void logInSocialAccount(Activity activity) {
		try {
			activity.startActivity(new Intent().setClassName(activity, "com.zalralor.devpackage.web.WebLoginActivity"));
		} catch (ActivityNotFoundException e) {
			L.e("SocialFeaturesHelper", "no login screen", e);
		}
	}
}

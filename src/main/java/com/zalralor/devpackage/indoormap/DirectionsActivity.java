package com.zalralor.devpackage.indoormap;

import com.zalralor.framework.BaseActivity;

import org.json.JSONObject;

/**
 * The indoor map's directions screen; here only its helper for a feature's properties, which the
 * search suggestions use.
 */
public class DirectionsActivity extends BaseActivity {
	/** The property as a String, empty when the feature or the property is absent. */
	public static String OptString(JSONObject props, String key) {
		return props == null ? "" : props.optString(key, "");
	}
}

package com.zalralor.config;

/**
 * Names shared by the configuration's readers.
 */
public interface ConfigConsts {
	/** The file in the app's assets that holds the configuration, a property list. */
	String CONFIG_ASSET = "config.plist";

	/** Implemented by the theme: the configuration's colours, by their R.string keys. */
	interface ThemeColors {
	}
}

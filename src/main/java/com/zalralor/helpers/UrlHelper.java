/*
 * Replaces every "http:" in the string with "https:", not only the scheme.
 */
package com.zalralor.helpers;

public class UrlHelper {
	public static String toHttps(String url) {
		return url.replace("http:", "https:");
	}
}

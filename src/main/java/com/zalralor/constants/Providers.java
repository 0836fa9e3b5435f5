/*
 * Names and endpoints of outside services: provider identifiers, web and calendar URIs, a package
 * name, and the provider lists offered for sharing and check-in. MORO_PRIVACY_URL is built by a
 * method call, so unlike the literals it is computed when the interface is initialized.
 */
package com.zalralor.constants;

import com.zalralor.helpers.Strings;

/**
* Interface defining the constants for providers
*/
public interface Providers {
	
	public static final String FACEBOOK = "facebook";
	public static final String FOURSQUARE = "foursquare";
	public static final String FOURSQUARE_SESSION_URL = "/services/foursquareconnect";
	public static final String GOOGLE_CALENDAR_EVENTS = "content://com.android.calendar/events";
	public static final String ITUNES = "itunes";
	public static final String ADMOB = "admob";
	public static final String MORO_PRIVACY_WHITELABEL_URL = "http://whitelabel.example/home/privacy";
	public static final String MORO_PRIVACY_URL = Strings.build("https://appmaker.example", "/privacy");
	/**
	 * The second entry equals TWITTER.
	 */
	public static final String[] SHARE_SERVICES = { FACEBOOK, "twitter" };
	public static final String[] CHECKIN_SERVICES = { FACEBOOK, FOURSQUARE };		
	public static final String TWITTER = "twitter";
	public static final String TWITTER_URL = "http://www.twitter.com";
	public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
}

/*
 * Fixed set of enum constants, each holding a display string that its constructor sets once and
 * getKey reads back. The key is written out by hand and is not derived from name(), so renaming a
 * constant leaves its key as it was.
 */
package com.zalralor.ga;

/**
 * The user actions that analytics reports as events: each with the readable key that the hits carry.
 */
public enum GAAction {
	/**
	 * Declaration order fixes each constant's ordinal() and the order of values(); every key here
	 * is its constant's name with spaces for underscores and each word capitalized.
	 */
	ATTENDEES_SEARCH("Attendees Search"),
	MAILING_LIST_SUBSCRIBE("Mailing List Subscribe"),
	TWITTER_LOGIN("Twitter Login"),
	TWITTER_LOGOUT("Twitter Logout"),
	FACEBOOK_LOGIN("Facebook Login"),
	FACEBOOK_LOGOUT("Facebook Logout"),
	FOURSQUARE_LOGIN("Foursquare Login"),
	FOURSQUARE_LOGOUT("Foursquare Logout"),
	PLAY_TRACK("Play Track"),
	PLAY_VIDEO("Play Video"),
	FLAG_COMMENT("Flag Comment"),
	EVENT_UPLOAD_PHOTO("Event Upload Photo"),
	PHOTOS_FULL_SCREEN_GALLERY_SLIDE_SHOW("Photos Full Screen Gallery Slide Show"),
	SUBMIT_POLL("Submit Poll"),
	SHARE("Share"),
	FAVORITE_ADD("Favorite Add"),
	FAVORITE_REMOVE("Favorite Remove"),
	UNLOCK_SHARE("Unlock Share"),
	UNLOCK_EMAIL("Unlock Email"),
	EVENT_I_AM_GOING("Event I Am Going"),
	EVENT_CANCEL("Event Cancel"),
	PHOTOCARDS_TAKE_PHOTO("Photocards Take Photo"),
	PHOTOCARDS_SAVE("Photocards Save"),
	PHOTOCARDS_CANCEL_TAKE_PHOTO("Photocards Cancel Take Photo"),
	PHOTOCARDS_CANCEL_SAVE("Photocards Cancel Save"),
	HOME_SWIPE_MENU("Home Swipe Menu"),
	HOME_SWIPE_IMAGE("Home Swipe Image"),
	PROFILE_BLOCK("Profile Block"),
	PROFILE_UNBLOCK("Profile Unblock"),
	PROFILE_FOLLOW("Profile Follow"),
	PROFILE_UNFOLLOW("Profile Unfollow"),
	PROFILE_SEND_MESSAGE("Profile Send Message"),
	LINKS_SELECT_ITEM("Links Select Item"),
	ACTIVITY_SELECT_ITEM("Activity Select Item"),
	FAVORITES_SELECT_ITEM("Favorites Select Item"),
	FEATURES_SELECT_ITEM("Features Select Item"),
	UPDATE_STATUS("Update Status"),
	POST_COMMENT("Post Comment"),
	COMMENT("Comment"),
	LIKE("Like"),
	CATEGORY_SELECTED("Category Selected");

	private final String key;

	GAAction(String key) {
		this.key = key;
	}

	/**
	 * Returns the stored string, e.g. PLAY_TRACK gives "Play Track", while name() gives
	 * "PLAY_TRACK".
	 */
	public String getKey() {
		return key;
	}
}

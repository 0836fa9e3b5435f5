/*
 * Fixed set of screen constants, each holding a hand-written display string that its constructor
 * sets and getKey reads back, independent of the constant's name().
 */
package com.zalralor.ga;

/**
 * The screens that analytics reports: each with the readable key that the hits carry.
 */
public enum GAScreen {
	/**
	 * UNKNOWN is declared first, so its ordinal() is 0; every key listed is its constant's name
	 * with spaces for underscores and each word capitalized.
	 */
	UNKNOWN("Unknown"),
	EVENT_DETAIL("Event Detail"),
	TWITTER_DETAIL("Twitter Detail"),
	TEXT("Text"),
	MENU_ITEM_DETAIL("Menu Item Detail"),
	DIRECTORY_DETAIL("Directory Detail"),
	BOOK_DETAIL("Book Detail"),
	PHOTOS_FULL_SCREEN_GALLERY("Photos Full Screen Gallery"),
	TRACK_INFO("Track Info"),
	VIDEO_DETAIL("Video Detail"),
	NEWS_DETAIL("News Detail"),
	LOCATION_DETAIL("Location Detail"),
	DISCOGRAPHY_ALBUM_DETAIL("Discography Album Detail"),
	COMMENT_REPLY_SCREEN("Comment Reply Screen"),
	EVENTS_CATEGORIES("Events Categories"),
	NEWS_CATEGORIES("News Categories"),
	MUSIC_CATEGORIES("Music Categories"),
	VIDEOS_CATEGORIES("Videos Categories"),
	BOOKS_CATEGORIES("Books Categories"),
	DIRECTORY_CATEGORIES("Directory Categories"),
	MENUS_CATEGORIES("Menus Categories"),
	ATTENDEES_CATEGORIES("Attendees Categories"),
	LINKS_CATEGORIES("Links Categories"),
	LOCATIONS_CATEGORIES("Locations Categories"),
	PHOTOS_CATEGORIES("Photos Categories"),
	PEOPLE_CATEGORIES("People Categories"),
	DISCOGRAPHY_CATEGORIES("Discography Categories");

	private final String key;

	GAScreen(String key) {
		this.key = key;
	}

	/**
	 * E.g. NEWS_DETAIL gives "News Detail".
	 */
	public String getKey() {
		return key;
	}
}

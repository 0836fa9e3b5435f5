/*
 * String constants naming the app's sections, for code that identifies a section by text. Most
 * values are activity class names ending in Activity, while the first group and MESSAGES are plain
 * section names. As interface fields they are implicitly public, static and final. Because they
 * are compile-time constants, they are copied into the code that uses them, so changing a value
 * means recompiling those callers.
 */
package com.zalralor.constants;

/**
*	Interface with strings defining the app sections
*/
public interface AppSections {
	
	public static final String ITEMS = "Items";
	public static final String BOOK_BUY_URLS = "BookBuyUrls";
	public static final String BOOK_REVIEWS = "BookReviews";
	public static final String SPEAKERS = "Speakers";
	public static final String COMMENTS = "Comments";
	/**
	 * The value is EventPhotos, not a form of the constant name, so code comparing section strings
	 * must use the value as written.
	 */
	public static final String TOUR_PHOTOS = "EventPhotos";
	public static final String TOUR_GOING_USERS = "TourGoingUsers";
	public static final String UPDATES = "Updates";
	public static final String DELETE_ACCOUNT = "DeleteAccount";
	public static final String DISCOGRAPHY_DETAIL = "DiscographyDetailActivity";
	public static final String GEOFENCING = "GeoFencing";
	
	/**
	 * From here on, each value except MESSAGES is the name of an activity class.
	 */
	public static final String ATTENDEES = "AttendeesActivity";
	public static final String CATEGORIES = "CategoriesActivity";
	public static final String COMMENTS_REPLIES = "CommentsRepliesActivity";
	public static final String DIRECTORY = "DirectoryCoverflowActivity";
	public static final String DIRECTORY_LIST = "DirectoryListActivity";    
	public static final String DISCOGRAPHY = "DiscographyCoverflowActivity";
	public static final String DISCOGRAPHY_LIST = "DiscographyListActivity";
	public static final String FAN_WALL = "FanWallActivity";
	public static final String FAVORITES = "FavoritesActivity";
	public static final String FRIENDS = "FriendsListActivity";
	public static final String FEATURES = "FeaturesActivity";
	public static final String FEATURES_DETAIL = "FeaturesDetailActivity";
	public static final String HOME = "HomeActivity";
	public static final String INAPPPURCHASELIST = "InAppPurchaseListActivity";
	public static final String INTERACTIVE_MAP = "InteractiveMapActivity";
	public static final String ITEMS_DETAIL = "ItemsDetailActivity";
	public static final String LINKS = "LinksActivity";
	public static final String LOCATIONS = "LocationsListActivity";
	public static final String LOCATIONS_DETAIL = "LocationsDetailActivity";
	public static final String MENUS = "MenusActivity";
	public static final String MENUS_SECTION = "MenusDetailActivity";
	public static final String MENUS_ITEM_DETAIL = "MenusItemDetailActivity";
	/**
	 * Unlike its neighbours, this value has no Activity suffix.
	 */
	public static final String MESSAGES = "Messages";
	public static final String MESSAGE_REPLIES = "MessagesRepliesActivity";
	public static final String MUSIC = "MusicActivity";
	public static final String MUSIC_DETAIL = "MusicDetailActivity";
	public static final String NEWS = "NewsActivity";
	public static final String NEWS_DETAIL = "NewsDetailActivity";
	public static final String PHOTOS = "PhotosActivity";
	public static final String PHOTOCARDS = "PhotocardsActivity";
	public static final String POLLS = "PollsListActivity";
	public static final String POLL_DETAIL = "PollDetailActivity";
	public static final String ROSTER = "RosterCoverflowActivity";
	public static final String SESSIONS = "EventsSessionsListActivity";
	/**
	 * SESSIONS_DETAIL and TOUR_DETAIL hold the same string, so a lookup by value cannot tell these
	 * two sections apart.
	 */
	public static final String SESSIONS_DETAIL = "EventDetailActivity";
	public static final String STORE = "StoreActivity";
	public static final String TOP_USERS = "TopUsersActivity";
	public static final String TOUR = "EventsListActivity";
	public static final String TOUR_DETAIL = "EventDetailActivity";
	public static final String TWITTER_DETAIL = "TwitterDetailActivity";
	public static final String RECENT_ACTIVITY = "RecentActivitiesListActivity";
	public static final String USER_ACCOUNT = "UserAccountActivity";
	public static final String USER_PROFILE = "UserProfileActivity";
	public static final String VIDEOS = "VideoListActivity";
	public static final String VIDEOS_DETAIL = "VideoDetailActivity";
	public static final String SEARCH_RESULTS = "SearchResultsActivity";
}

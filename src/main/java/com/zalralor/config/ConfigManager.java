/*
 * Loads the configuration property list from the assets on the first call to get() and keeps it as
 * one root row that every getter reads. Feature flags and keys are values of that root, and the
 * tabs are its children. Every feed and action URL is built by url() from the current base URL,
 * the app id and name and value query pairs. setBaseUrl rewrites each stored value that starts
 * with the old base, so stored URLs and URLs built later move together. If the asset can't be read
 * or parsed, get() throws an IllegalStateException and leaves instance null, so the next call
 * tries again.
 */
package com.zalralor.config;

import android.net.Uri;
import android.provider.Settings;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.app_39169.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's configuration, read from the property list in the assets (ConfigConsts.CONFIG_ASSET):
 * theme, launcher and tabs, feature flags, keys, and the base URL that every feed URL is built on.
 */
public class ConfigManager implements ConfigConsts {
	/**
	 * Created lazily inside the synchronized get(), so concurrent first callers share one parsed
	 * configuration.
	 */
	private static ConfigManager instance;
	private final ConfigModel model;
	private final DataRow root;
	/**
	 * Not final because setBaseUrl replaces it; it must stay equal to the base written in the
	 * values, because rebase uses it as the prefix to match.
	 */
	private String baseUrl;

	private ConfigManager(ConfigModel model) {
		this.model = model;
		// ConfigModel adds exactly one row, the parsed root dictionary, so getFirst is the whole
		// configuration.
		root = model.getFirst();
		baseUrl = root.getValue("baseUrl");
	}

	public static synchronized ConfigManager get() {
		if (instance == null) {
			// The stream is closed by try-with-resources whether parsing succeeds or fails.
			try (InputStream in = App.get().getAssets().open(CONFIG_ASSET)) {
				// A root that is not a dictionary fails the cast; the exception is wrapped below
				// like any read error.
				instance = new ConfigManager(new ConfigModel((NSDictionary) PropertyListParser.parse(in)));
			} catch (Exception e) {
				throw new IllegalStateException("The configuration can't be read", e);
			}
		}
		return instance;
	}

	public ConfigModel getModel() {
		return model;
	}

	/**
	 * Points every feed URL, and the configuration's own URLs on the old base, at another server
	 * (the setting that runs and tests aim at this machine).
	 */
	public void setBaseUrl(String baseUrl) {
		// Rebasing must come before the assignment, since rebase matches on this.baseUrl, the old
		// base.
		rebase(root, this.baseUrl, baseUrl);
		this.baseUrl = baseUrl;
	}

	/**
	 * Visits the row's values, then each child recursively, so every nested row is rewritten;
	 * values without the prefix are left untouched.
	 */
	private static void rebase(DataRow row, String from, String to) {
		for (int i = 0; i < row.values.length; i++) {
			if (row.values[i].startsWith(from)) row.values[i] = to + row.values[i].substring(from.length());
		}
		for (DataRow child : row.getChildren()) rebase(child, from, to);
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public DataRow getData(int key) {
		return root.getChild(key);
	}

	public String getValue(int key) {
		return root.getValue(key);
	}

	private boolean isFeatureEnabled(String name) {
		// The flag's raw string is passed to Utils.isTrue, so what counts as enabled is decided
		// there.
		return Utils.isTrue(root.getValue(name));
	}

	public boolean isSearchFeatureEnabled() {
		return isFeatureEnabled("searchEnabled");
	}

	public boolean isActivityFeedEnabled() {
		return isFeatureEnabled("activityFeedEnabled");
	}

	public boolean isSignal360Enabled() {
		return isFeatureEnabled("signal360Enabled");
	}

	public boolean isCommentFeatureEnabled() {
		return isFeatureEnabled("commentsEnabled");
	}

	public boolean isSharingFeatureEnabled() {
		return isFeatureEnabled("sharingEnabled");
	}

	public String getAppId() {
		return root.getValue("appId");
	}

	public String getTwitterKey() {
		return root.getValue("twitterKey");
	}

	public String getTwitterSecret() {
		return root.getValue("twitterSecret");
	}

	public String getSocialShareLink() {
		return root.getValue("socialShareLink");
	}

	public String getDeviceId() {
		// Read from the secure settings on each call; the user-bound URLs below send it as the
		// deviceId parameter.
		return Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The launcher's tab rows, in their order. */
	public List<DataRow> getTabData() {
		DataRow tabs = root.getChild(Keys.id("tabs"));
		// With no "tabs" child the result is an empty ArrayList; otherwise it is Arrays.asList
		// over the children array, a fixed-size list in the configuration's order.
		return tabs == null ? new ArrayList<DataRow>() : Arrays.asList(tabs.getChildren());
	}

	/** True when a tab of the launcher opens the controller. */
	public boolean hasSection(String controllerName) {
		for (DataRow tab : getTabData()) {
			// controllerName must not be null, because equals is called on it; tabs without a
			// controller value never match.
			if (controllerName.equals(tab.getValue(R.string.K_TAB_CONTROLLER))) return true;
		}
		return false;
	}

	/**
	 * The section whose categories a categories tab's controller shows, named as CategoriesActivity
	 * names it for its feed ("MusicCategoriesViewController" gives "MusicViewController"), so both
	 * load the same URL; "" for a tab that opens no categories.
	 */
	public static String getSectionForCategory(String tabController) {
		// Example: "MusicCategoriesViewController" passes this check and falls through to the
		// replace below; "ShowsCategoriesViewController" and "PhotocardsCategoriesViewController"
		// are mapped by name first, because their sections are not named after them.
		if (tabController == null || !tabController.endsWith("CategoriesViewController")) return "";
		if ("ShowsCategoriesViewController".equals(tabController)) return "TourBusViewController";
		if ("PhotocardsCategoriesViewController".equals(tabController)) return "MRPhotocardsViewController";
		// replace removes every "Categories" in the name, not only the first.
		return tabController.replace("Categories", "");
	}

	/** The base URL, the feed's path and its query from name, value pairs (null values left out). */
	private String url(String path, Object... query) {
		// The path is joined to the base with "/", and appId is always the first query parameter;
		// Uri.Builder encodes each appended parameter.
		Uri.Builder builder = Uri.parse(baseUrl + "/" + path).buildUpon();
		builder.appendQueryParameter("appId", getAppId());
		// The arguments are read in name and value pairs, so their count must be even. A null
		// value drops its pair, while a number such as page 0 still goes out as "0".
		for (int i = 0; i < query.length; i += 2) {
			if (query[i + 1] != null) builder.appendQueryParameter((String) query[i], String.valueOf(query[i + 1]));
		}
		return builder.build().toString();
	}

	public String getHomeUrl() {
		return url("feeds/home.plist");
	}

	public String getLoginUrl() {
		return url("pages/login.html");
	}

	public String getSearchUrl(String query) {
		return url("feeds/search.plist", "q", query);
	}

	public String getRecentActivityUrl(String page) {
		return url("feeds/recentactivity.plist", "page", page);
	}

	public String getCategoriesUrl(String section) {
		return url("feeds/categories.plist", "section", section);
	}

	public String getCategorizedSectionUrl(String section, String categoryId) {
		return url("feeds/categorized.plist", "section", section, "categoryId", categoryId);
	}

	public String getAttendeesUrl(String page) {
		return url("feeds/attendees.plist", "page", page);
	}

	public String getFlagUrl(String country) {
		// The country goes into the path as given, not as an encoded query parameter.
		return url("images/flags/" + country + ".png");
	}

	public String getNewsUrl(int feedId, String page) {
		return url("feeds/news.plist", "feedId", feedId, "page", page);
	}

	public String getNewsDetailUrl(String guid) {
		return url("feeds/newsdetail.plist", "guid", guid);
	}

	public String getPhotosUrl(String page) {
		return url("feeds/photos.plist", "page", page);
	}

	public String getFeaturesUrl(String page) {
		return url("feeds/features.plist", "page", page);
	}

	public String getLocationsUrl(String latitude, String longitude, String page, String categoryId) {
		return url("feeds/locations.plist", "lat", latitude, "lon", longitude, "page", page, "categoryId", categoryId);
	}

	public String getLocationsDetailUrl(String id) {
		return url("feeds/locationdetail.plist", "id", id);
	}

	public String getFavoritesUrl(String action, String id) {
		return url("feeds/favorites.plist", "action", action, "id", id);
	}

	public String getToursUrl(String page, int upcoming, String from, String to) {
		// upcoming is an int, so it is never null and is always sent, even when it is 0.
		return url("feeds/tours.plist", "page", page, "upcoming", upcoming, "from", from, "to", to);
	}

	public String getToursDetailUrl(String guid) {
		return url("feeds/tourdetail.plist", "guid", guid);
	}

	public String getRosterUrl(String page) {
		return url("feeds/roster.plist", "page", page);
	}

	public String getDiscographyUrl(String page) {
		return url("feeds/discography.plist", "page", page);
	}

	public String getDiscographyDetailUrl(String guid) {
		return url("feeds/discographydetail.plist", "guid", guid);
	}

	public String getItemsUrl(int feedId, String page) {
		return url("feeds/items.plist", "feedId", feedId, "page", page);
	}

	public String getItemsDetailUrl(String guid) {
		return url("feeds/itemdetail.plist", "guid", guid);
	}

	public String getMenusUrl(String action, String guid) {
		return url("feeds/menus.plist", "action", action, "guid", guid);
	}

	public String getTopUsersUrl(String filter, int page) {
		return url("feeds/topusers.plist", "filter", filter, "page", page);
	}

	public String getMusicUrl(String page) {
		return url("feeds/music.plist", "page", page);
	}

	public String getMusicDetailUrl(String guid) {
		return url("feeds/musicdetail.plist", "guid", guid);
	}

	public String getApplicationImageUrl(int width, int height) {
		return url("images/app.png", "width", width, "height", height);
	}

	public String getMessagesUrl(String parentId) {
		return url("feeds/messages.plist", "parentId", parentId);
	}

	public String getUserProfileUrl(String deviceId) {
		return url("feeds/userprofile.plist", "deviceId", deviceId);
	}

	public String getUserProfileUpdateUrl() {
		// Calls getDeviceId each time, so the id is read again for every URL built.
		return url("user/profile", "deviceId", getDeviceId());
	}

	public String getUpdateAccountUrl(String provider) {
		return url("user/logout", "deviceId", getDeviceId(), "provider", provider);
	}

	public String getLikeUrl(String controller, String guid) {
		return url("likes/like", "controller", controller, "guid", guid, "deviceId", getDeviceId());
	}

	public String getLikesCountUrl(String controller, String guid) {
		return url("likes/count", "controller", controller, "guid", guid, "deviceId", getDeviceId());
	}

	public String getFavoriteUrl(String action, String controller, String guid) {
		// action becomes a path segment, for example "favorites/add", rather than a query
		// parameter.
		return url("favorites/" + action, "controller", controller, "guid", guid, "deviceId", getDeviceId());
	}

	public String getFlagCommentUrl(String commentId) {
		return url("comments/flag", "id", commentId, "deviceId", getDeviceId());
	}

	public String getCommentsUrl(String commentType, String itemId, String parentCommentId, int page) {
		return url("comments/list", "commentType", commentType, "itemId", itemId, "parentId", parentCommentId, "page", page);
	}

	public String getMyCommentsUrl(int page) {
		return url("comments/mine", "deviceId", getDeviceId(), "page", page);
	}

	public String getCommentsPostUrl(String commentType, String itemId, String parentCommentId) {
		return url("comments/post", "commentType", commentType, "itemId", itemId, "parentId", parentCommentId, "deviceId", getDeviceId());
	}

	public String getCommentsDeleteUrl(String commentId) {
		return url("comments/delete", "id", commentId, "deviceId", getDeviceId());
	}

	public String getFriendsBlockedListUrl(String deviceId) {
		return url("feeds/blocked.plist", "deviceId", deviceId);
	}

	public String getUserAccountUrl() {
		return url("user/account", "deviceId", getDeviceId());
	}
}

/*
 * A worker thread that builds a data model from a URL, picking the model class by a section type
 * string, saves that model to disk under a numeric key and then reports the outcome to a listener.
 * run() first chooses and builds the model, then writes it with FileSystemAccessor, trying a
 * second time if the first write fails, and finally calls onCacheReady or onCacheError on the
 * callback. Any exception thrown while building, saving or reporting goes through onException to
 * onCacheError. Fields are set once in the constructor and only read by run(), so the listener is
 * called on this thread, not the caller's.
 */
package com.zalralor.dataaccess;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.attendees.AttendeesModel;
import com.zalralor.devpackage.categories.CategoriesModel;
import com.zalralor.devpackage.events.EventDetailModel;
import com.zalralor.devpackage.events.EventGoingUsersModel;
import com.zalralor.devpackage.events.EventModel;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.features.FeaturesModel;
import com.zalralor.devpackage.geofencing.GeoFencingModel;
import com.zalralor.devpackage.home.HomeModel;
import com.zalralor.devpackage.interactivemap.InteractiveMapModel;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.devpackage.items.BookInfoModel;
import com.zalralor.devpackage.items.ItemsModel;
import com.zalralor.devpackage.locations.LocationsModel;
import com.zalralor.devpackage.menus.MenusItemModel;
import com.zalralor.devpackage.menus.MenusModel;
import com.zalralor.devpackage.menus.MenusSectionModel;
import com.zalralor.devpackage.music.DiscographyModel;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.devpackage.photos.PhotocardsModel;
import com.zalralor.devpackage.photos.PhotosModel;
import com.zalralor.devpackage.polls.PollsModel;
import com.zalralor.devpackage.recentactivity.RecentActivityModel;
import com.zalralor.devpackage.sports.AthleteModel;
import com.zalralor.devpackage.topusers.TopUsersModel;
import com.zalralor.devpackage.user.FriendsModel;
import com.zalralor.devpackage.user.MessagesModel;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.devpackage.videos.VideosModel;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.UpdatesModel;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;

public class DataThreadNetwork extends Thread {

	/**
	 * Used both as the prefix of the thread name and as the log tag.
	 */
	public final static String TAG = DataThreadNetwork.class.getName();
	private AbstractDataRowModel dataModel;
	private String url;
	private String type;
	private OnNetworkDataListener callback;
	/**
	 * Becomes the on-disk cache key as a decimal string; a null key gives the string "null"
	 * through String.valueOf(Object).
	 */
	private Integer key; 
	/**
	 * Never read by this class; it is handed back unchanged to every callback so the caller can
	 * match a result to its request.
	 */
	private Object arg;
	
	public DataThreadNetwork(String url, String type, OnNetworkDataListener callback, Integer key, Object arg) {
		// The thread name is TAG, "->" and the type, so a ROSTER load can be told apart from a
		// NEWS load in thread listings and logs.
		super(Strings.build(TAG, "->", type));
		this.url = url;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.arg = arg;
	}

	public void run() {

		try {
			// The type must match one of these strings exactly, case included. Several types share
			// a model; for example FAN_WALL, COMMENTS and COMMENTS_REPLIES all give a
			// CommentsModel. An unmatched type leaves dataModel null, which is reported below. A
			// null type throws NullPointerException, which the general handler catches.
			if(type.equals(AppSections.ROSTER)) {
				dataModel = new AthleteModel(url);
			} else if (type.equals(AppSections.ATTENDEES)) {
				dataModel = new AttendeesModel(url);
			} else if (type.equals(AppSections.SEARCH_RESULTS)) {
				dataModel = new SearchModel(url);
			} else if (type.equals(AppSections.CATEGORIES)) {
				dataModel = new CategoriesModel(url);
			} else if (type.equals(AppSections.FAN_WALL) || type.equals(AppSections.COMMENTS) || type.equals(AppSections.COMMENTS_REPLIES)) {
				dataModel = new CommentsModel(url);
			} else if (type.equals(AppSections.DISCOGRAPHY) || type.equals(AppSections.DISCOGRAPHY_DETAIL)) {
				dataModel = new DiscographyModel(url);
			} else if (type.equals(AppSections.FAVORITES)) {
				dataModel = new FavoritesModel(url);
			} else if (type.equals(AppSections.FEATURES) || type.equals(AppSections.FEATURES_DETAIL)) {
				dataModel = new FeaturesModel(url);
			} else if (type.equals(AppSections.FRIENDS)) {
				dataModel = new FriendsModel(url);
			} else if (type.equals(AppSections.GEOFENCING)) {
				dataModel = new GeoFencingModel(url);
			} else if (type.equals(AppSections.HOME)) {
				dataModel = new HomeModel(url);
			} else if (type.equals(AppSections.ITEMS) || type.equals(AppSections.ITEMS_DETAIL) || type.equals(AppSections.SPEAKERS) || type.equals(AppSections.DIRECTORY)) {
				dataModel = new ItemsModel(url);
			} else if (type.equals(AppSections.INAPPPURCHASELIST)) {
				dataModel = new InAppPurchaseListModel(url);
			} else if (type.equals(AppSections.LINKS)) {
				dataModel = new LinksModel(url);
			} else if (type.equals(AppSections.LOCATIONS) || type.equals(AppSections.LOCATIONS_DETAIL)) {
				dataModel = new LocationsModel(url);
			} else if (type.equals(AppSections.MENUS)) {
				dataModel = new MenusModel(url);
			} else if (type.equals(AppSections.MENUS_ITEM_DETAIL)) {
				dataModel = new MenusItemModel(url);
			} else if (type.equals(AppSections.MENUS_SECTION)) {
				dataModel = new MenusSectionModel(url);
			} else if (type.equals(AppSections.MESSAGES) || type.equals(AppSections.MESSAGE_REPLIES)) {
				dataModel = new MessagesModel(url);
			} else if (type.equals(AppSections.MUSIC) || type.equals(AppSections.MUSIC_DETAIL)) {
				dataModel = new MusicModel(url);
			} else if (type.equals(AppSections.NEWS) || type.equals(AppSections.NEWS_DETAIL) || type.equals(AppSections.TWITTER_DETAIL)) {
				dataModel = new NewsModel(url);
			} else if (type.equals(AppSections.PHOTOCARDS)) {
				dataModel = new PhotocardsModel(url);
			} else if (type.equals(AppSections.INTERACTIVE_MAP)) {
				dataModel = new InteractiveMapModel(url);
			} else if (type.equals(AppSections.PHOTOS)) {
				dataModel = new PhotosModel(url);
			} else if (type.equals(AppSections.POLLS) || type.equals(AppSections.POLL_DETAIL)) {
				dataModel = new PollsModel(url);
			} else if (type.equals(AppSections.RECENT_ACTIVITY)) {
				dataModel = new RecentActivityModel(url);
			} else if (type.equals(AppSections.STORE)) {
				dataModel = new StoreModel(url);
			} else if (type.equals(AppSections.TOP_USERS)) {
				dataModel = new TopUsersModel(url);
			} else if (type.equals(AppSections.TOUR) || type.equals(AppSections.SESSIONS)) {
				dataModel = new EventModel(url);
			} else if (type.equals(AppSections.TOUR_GOING_USERS)) {
				dataModel = new EventGoingUsersModel(url);
			} else if (type.equals(AppSections.TOUR_PHOTOS)) {
				dataModel = new EventPhotosModel(url);
			} else if (type.equals(AppSections.TOUR_DETAIL) || type.equals(AppSections.SESSIONS_DETAIL)) {
				dataModel = new EventDetailModel(url);
			} else if (type.equals(AppSections.USER_PROFILE) || type.equals(AppSections.USER_ACCOUNT)) {
				dataModel = new UserProfileModel(url);
			} else if (type.equals(AppSections.VIDEOS) || type.equals(AppSections.VIDEOS_DETAIL)) {
				dataModel = new VideosModel(url);
			} else if (type.equals(AppSections.BOOK_REVIEWS)) {
				dataModel = new BookInfoModel(url);
			} else if (type.equals(AppSections.BOOK_BUY_URLS)) {
				dataModel = new BookBuyUrlsModel(url);
			} else if (type.equals(AppSections.UPDATES)) {
				dataModel = new UpdatesModel(url);
			}
			
			// For example, a key of 42 is stored under "42", and the same string is what the model
			// is written to disk with.
			String cacheKey = String.valueOf(key);
			
			FileSystemAccessor accessor = FileSystemAccessor.get();
			// The save is skipped when no model was chosen. putObjectToFile reports failure by
			// returning false, so there is one retry: if the first write fails and the second
			// succeeds, only the first error line is logged.
			if (dataModel != null && !accessor.putObjectToFile(cacheKey, dataModel)) {
				L.e(TAG, Strings.build("FAILURE PUT TO DISK. retrying for type -> " , dataModel.getClass().getName()));
				if (!accessor.putObjectToFile(cacheKey, dataModel)) {
					// A second failure is only logged; the model is still handed to the callback
					// below, even though nothing is on disk.
					L.e(TAG, Strings.build("aborting for type -> " , dataModel.getClass().getName()));
				}
			} 

			// With no callback the thread only builds and saves the model.
			if(callback != null) {
				if(dataModel == null) {
					L.e(TAG, Strings.build("DataModel is Null",  ", make sure the right model type (", type, ") was set."));
					callback.onCacheError(new Exception("DataModel is Null"), key, url, type, arg);
				} else {
					// A model whose data Utils.isEmpty reports as empty is sent as a "Zero
					// Records" error unless isDataReadyForced() is true. The model has already
					// been written to disk at this point either way.
					if (Utils.isEmpty(dataModel.getData()) && !dataModel.isDataReadyForced()) {
						callback.onCacheError(new Exception("Zero Records"), key, url, type, arg);
					} else {
						callback.onCacheReady(dataModel, key, url, type, arg);
					}
				}
			} 
		} catch (ClassCastException e) {
			onException(Strings.build("CLASS CAST EXCEPTION for type->", type), e);
		} catch (Exception e) {
			onException("General Exception caught in DataThreadNetwork", e);
		}
	}
	
	
	/**
	 * Logs the message and forwards the original exception, so the listener sees the real cause
	 * rather than a wrapped one. Because the try block also wraps the callback calls, an exception
	 * thrown inside onCacheReady arrives here too, and the same listener then also gets
	 * onCacheError.
	 */
	private void onException(String msg, Exception e) {
		L.e(TAG, msg, e);
		if(callback != null) {
			callback.onCacheError(e, key, url, type, arg);
		} 
	}

}

/*
 * Sends Google Analytics hits through the single tracker that App.getTracker() returns. A screen
 * view first sets the tracker's screen name and then sends a view hit. Every event hit uses the
 * configured app id as its category and a GAAction key as its action. Some events also carry a
 * label, which is either a GAScreen key or a string from the caller. Two lookup methods turn
 * controller class names into GAScreen values, and the category lookup feeds both
 * trackCategorySelected and trackCategoryScreen.
 */
package com.zalralor.ga;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;

/**
 * Holds only static methods and shares no fields of its own, so the one piece of state involved is
 * the screen name kept on the shared tracker.
 */
public class GATrackingHelper {

    /**
     * The private constructor stops anyone from creating an instance, since every entry point is
     * static.
     */
    private GATrackingHelper() {}

    /**
     * The screen name must be set before send so that the view hit carries it. The name then stays
     * on the shared tracker, so later hits from that tracker, including the events below, are sent
     * under this screen until another view is tracked. A null screen throws NullPointerException
     * before anything is set.
     */
    public static void trackScreen(GAScreen screen) {
        Tracker tracker = App.getTracker();
        tracker.setScreenName(screen.getKey());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The caller chooses the action, so any GAAction constant can be sent here without a label.
     * The category comes from ConfigManager.get() on each call, so if the app id changes, later
     * hits pick up the new value.
     */
    public static void trackBuyEvent(GAAction action) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(action.getKey())
                .build());
    }

    /**
     * Each fixed-action method builds a new event and sends it straight away. Nothing is
     * deduplicated, so calling a method twice sends two identical hits.
     */
    public static void trackAttendeesSearch() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.ATTENDEES_SEARCH.getKey())
                .build());
    }

    public static void trackMailingListSubscribe() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.MAILING_LIST_SUBSCRIBE.getKey())
                .build());
    }

    /**
     * The login and logout methods for Twitter, Facebook and Foursquare come in pairs with
     * separate actions, so both transitions can be counted. Only the action key tells a login hit
     * from a logout hit.
     */
    public static void trackTwitterLogin() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.TWITTER_LOGIN.getKey())
                .build());
    }

    public static void trackTwitterLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.TWITTER_LOGOUT.getKey())
                .build());
    }

    public static void trackFacebookLogin() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FACEBOOK_LOGIN.getKey())
                .build());
    }

    public static void trackFacebookLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FACEBOOK_LOGOUT.getKey())
                .build());
    }

    public static void trackFoursquareLogin() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FOURSQUARE_LOGIN.getKey())
                .build());
    }

    public static void trackFoursquareLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FOURSQUARE_LOGOUT.getKey())
                .build());
    }

    /**
     * The track and video play events carry no label, so plays of different media cannot be told
     * apart by these hits alone.
     */
    public static void trackPlayTrack() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PLAY_TRACK.getKey())
                .build());
    }

    public static void trackPlayVideo() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PLAY_VIDEO.getKey())
                .build());
    }

    public static void trackFlagComment() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FLAG_COMMENT.getKey())
                .build());
    }

    public static void trackEventUploadPhoto() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_UPLOAD_PHOTO.getKey())
                .build());
    }

    /**
     * The action sent is the slide-show constant for the full-screen photo gallery, not a separate
     * slide-show action.
     */
    public static void trackSlideShow() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOS_FULL_SCREEN_GALLERY_SLIDE_SHOW.getKey())
                .build());
    }

    /**
     * The label is taken from the screen where the poll was submitted. screen.getKey() runs while
     * the builder chain is being evaluated, so a null screen throws before send is reached and no
     * hit goes out.
     */
    public static void trackSubmitPoll(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.SUBMIT_POLL.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    /**
     * Share, favorite add and favorite remove all use the screen key as their label, so these
     * actions can be split by the screen they happened on.
     */
    public static void trackShare(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.SHARE.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    public static void trackFavoriteAdd(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITE_ADD.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    public static void trackFavoriteRemove(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITE_REMOVE.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    /**
     * The label is the caller's string exactly as given, with no mapping through GAScreen, so its
     * form depends entirely on the caller.
     */
    public static void trackUnlockShare(String socialNetwork) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UNLOCK_SHARE.getKey())
                .setLabel(socialNetwork)
                .build());
    }

    /**
     * As in trackUnlockShare, the contact string goes into the label unchanged.
     */
    public static void trackUnlockEmail(String contact) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UNLOCK_EMAIL.getKey())
                .setLabel(contact)
                .build());
    }

    /**
     * Going and cancel are separate actions, so each one is counted on its own and neither
     * subtracts from the other.
     */
    public static void trackEventIAmGoing() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_I_AM_GOING.getKey())
                .build());
    }

    public static void trackEventCancel() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_CANCEL.getKey())
                .build());
    }

    /**
     * The four photocard events cover taking a photo, saving it and cancelling either step. Each
     * of them is sent without a label.
     */
    public static void trackPhotocardsTakePhoto() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_TAKE_PHOTO.getKey())
                .build());
    }

    public static void trackPhotocardsSave() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_SAVE.getKey())
                .build());
    }

    public static void trackPhotocardsCancelTakePhoto() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_CANCEL_TAKE_PHOTO.getKey())
                .build());
    }

    public static void trackPhotocardsCancelSave() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_CANCEL_SAVE.getKey())
                .build());
    }

    /**
     * The two home swipe events tell a swipe on the menu from a swipe on the image only by their
     * action keys.
     */
    public static void trackHomeSwipeMenu() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.HOME_SWIPE_MENU.getKey())
                .build());
    }

    public static void trackHomeSwipeImage() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.HOME_SWIPE_IMAGE.getKey())
                .build());
    }

    /**
     * Block, unblock, follow, unfollow and send message on a profile are each sent as unlabelled
     * events, so the hit does not say which profile was involved.
     */
    public static void trackProfileBlock() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PROFILE_BLOCK.getKey())
                .build());
    }

    public static void trackProfileUnblock() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PROFILE_UNBLOCK.getKey())
                .build());
    }

    public static void trackProfileFollow() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PROFILE_FOLLOW.getKey())
                .build());
    }

    public static void trackProfileUnfollow() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PROFILE_UNFOLLOW.getKey())
                .build());
    }

    public static void trackProfileSendMessage() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PROFILE_SEND_MESSAGE.getKey())
                .build());
    }

    /**
     * The select-item events name the list the item was chosen from through their action. Which
     * item was chosen is not recorded.
     */
    public static void trackLinksSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.LINKS_SELECT_ITEM.getKey())
                .build());
    }

    public static void trackActivitySelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.ACTIVITY_SELECT_ITEM.getKey())
                .build());
    }

    public static void trackFavoritesSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITES_SELECT_ITEM.getKey())
                .build());
    }

    public static void trackFeaturesSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FEATURES_SELECT_ITEM.getKey())
                .build());
    }

    public static void trackUpdateStatus() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UPDATE_STATUS.getKey())
                .build());
    }

    /**
     * Posting a comment and commenting are sent as two different actions, POST_COMMENT and
     * COMMENT, and both are labelled with the screen key.
     */
    public static void trackPostComment(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.POST_COMMENT.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    public static void trackComment(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.COMMENT.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    /**
     * A like is labelled with the screen where it happened, in the same way as comments.
     */
    public static void trackLike(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.LIKE.getKey())
                .setLabel(screen.getKey())
                .build());
    }

    /**
     * The label comes from getCategoryScreenByController. For example,
     * "ShowsCategoriesViewController" maps to EVENTS_CATEGORIES, and that screen's key becomes the
     * label. A name with no match produces UNKNOWN's key. A null name throws NullPointerException
     * from the switch, so no hit is sent.
     */
    public static void trackCategorySelected(String controllerName) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.CATEGORY_SELECTED.getKey())
                .setLabel(getCategoryScreenByController(controllerName).getKey())
                .build());
    }

    /**
     * Returns UNKNOWN for null before the switch, because a switch on a null String throws. Any
     * name that matches no case also leaves UNKNOWN in place. For example,
     * "TourBusDetailViewController" falls through to the session case and gives EVENT_DETAIL.
     */
    public static GAScreen getDetailScreenByController(String controllerName) {
        GAScreen screen = GAScreen.UNKNOWN;
        if (controllerName == null)
            return screen;
        // A String switch compares with equals, so names must match exactly, including case.
        // "bioViewController" with a lower-case first letter would give UNKNOWN.
        switch (controllerName) {
            // Both controller names fall through to the same assignment, so session and tour bus
            // details are reported as a single event-detail screen.
            case "SessionsDetailViewController":
            case "TourBusDetailViewController":
                screen = GAScreen.EVENT_DETAIL;
                break;
            case "TwitterDetailViewController":
                screen = GAScreen.TWITTER_DETAIL;
                break;
            // A biography view is reported as the generic TEXT screen, not as a screen of its own.
            case "BioViewController":
                screen = GAScreen.TEXT;
                break;
            case "MenusDetailViewController":
                screen = GAScreen.MENU_ITEM_DETAIL;
                break;
            case "DirectoryDetailViewController":
                screen = GAScreen.DIRECTORY_DETAIL;
                break;
            case "ItemDetailViewController":
                screen = GAScreen.BOOK_DETAIL;
                break;
            case "PhotoViewController":
                screen = GAScreen.PHOTOS_FULL_SCREEN_GALLERY;
                break;
            case "MusicDetailViewController":
                screen = GAScreen.TRACK_INFO;
                break;
            case "VideoDetailViewController":
                screen = GAScreen.VIDEO_DETAIL;
                break;
            case "NewsDetailViewController":
                screen = GAScreen.NEWS_DETAIL;
                break;
            case "LocationsDetailViewController":
                screen = GAScreen.LOCATION_DETAIL;
                break;
            case "DiscDetailViewController":
                screen = GAScreen.DISCOGRAPHY_ALBUM_DETAIL;
                break;
            case "CommentsRepliesViewController":
                screen = GAScreen.COMMENT_REPLY_SCREEN;
                break;
        }
        return screen;
    }

    /**
     * Sends a screen view through trackScreen, which also replaces the tracker's screen name for
     * later events. A name with no match comes back as UNKNOWN, and that screen is still tracked.
     */
    public static void trackCategoryScreen(String controllerName) {
        final GAScreen categoryScreen = getCategoryScreenByController(controllerName);

        if(categoryScreen != null)
            trackScreen(categoryScreen);
    }

    /**
     * Unlike the detail lookup, this method does not check for null first, so a null name throws
     * NullPointerException when the switch evaluates it. A non-null name with no match reaches the
     * default case and returns UNKNOWN.
     */
    public static GAScreen getCategoryScreenByController(String controllerName) {
        switch (controllerName) {
            // Session and show category lists both fall through to EVENTS_CATEGORIES, so their
            // hits cannot be told apart.
            case "SessionsCategoriesViewController":
            case "ShowsCategoriesViewController":
                return GAScreen.EVENTS_CATEGORIES;

            case "NewsCategoriesViewController":
                return GAScreen.NEWS_CATEGORIES;

            case "MusicCategoriesViewController":
                return GAScreen.MUSIC_CATEGORIES;

            case "VideosCategoriesViewController":
                return GAScreen.VIDEOS_CATEGORIES;

            case "ItemsCategoriesViewController":
                return GAScreen.BOOKS_CATEGORIES;

            case "DirectoryCategoriesViewController":
                return GAScreen.DIRECTORY_CATEGORIES;

            case "MenusCategoriesViewController":
                return GAScreen.MENUS_CATEGORIES;

            case "AttendeesCategoriesViewController":
                return GAScreen.ATTENDEES_CATEGORIES;

            // The profile categories controller maps to LINKS_CATEGORIES, so a maintainer
            // searching for a profile screen will not find one here.
            case "ProfileCategoriesViewController":
                return GAScreen.LINKS_CATEGORIES;

            case "LocationsCategoriesViewController":
                return GAScreen.LOCATIONS_CATEGORIES;

            case "PhotosCategoriesViewController":
                return GAScreen.PHOTOS_CATEGORIES;

            // The speakers controller is reported under PEOPLE_CATEGORIES.
            case "SpeakersCategoriesViewController":
                return GAScreen.PEOPLE_CATEGORIES;

            case "DiscCategoriesViewController":
                return GAScreen.DISCOGRAPHY_CATEGORIES;

            default:
                return GAScreen.UNKNOWN;
        }
    }


    
    /**
     * Section name strings kept as shared constants. No method in this class reads them.
     */
    public static class Constants {
        public static final String MUSIC_SECTION = "Music";
        public static final String VIDEO_SECTION = "Video";
        public static final String PHOTO_SECTION = "Photo";
    }
}

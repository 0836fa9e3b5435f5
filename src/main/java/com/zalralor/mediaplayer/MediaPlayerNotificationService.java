/*
 * Keeps a foreground media-player notification in step with a MediaPlayerHelper's state. A private
 * observer registered in onCreate receives each state change. The first PLAYING builds the
 * notification, starts the service in the foreground and takes a Wi-Fi lock. Later states flip the
 * play/pause and next buttons on one shared RemoteViews and post it again. The buttons send
 * intents back to this service, and onStartCommand turns each action into a helper call, which can
 * in turn raise new states for the observer. The notification field also works as the "showing"
 * flag: removeNotification nulls it, and most update paths then do nothing until the next PLAYING.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_39169.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

    /**
     * Each button's PendingIntent, built in buildNotificationPlayer, starts this service again
     * with one of these actions, and onStartCommand dispatches on the action string.
     */
    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_REWIND_PLUS = "com.zalralor.devpackage.ACTION_PLUS";
    public static final String ACTION_REWIND_MINUS = "com.zalralor.devpackage.ACTION_MINUS";
    /**
     * The channel is created under this id in onCreate and set on the builder in
     * createNotification, so both places must use the same value.
     */
    private static final String CHANNEL_ID = "channel_audio";
    /**
     * TAG.hashCode() is also the notification id, used alike by startForeground, notify and
     * cancel, so all three address the same notification.
     */
    public static final String TAG = MediaPlayerNotificationService.class.getName();
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * Stays null until the first createNotification; every later build reuses this builder.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Null means no notification is showing; updateNotification and most observer paths check it
     * before posting.
     */
    private Notification notification;
    private NotificationManager notificationMan;
    private RemoteViews notificationPlayer;
    private WifiManager.WifiLock wifiLock;


    /**
     * Kept as a field so the same instance that was registered can be unregistered in onDestroy.
     */
    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();


    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = new MediaPlayerHelper();
        mediaPlayerHelper.registerObserver(observer);
        notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. This one has its sound set to null, so
        // posts and re-posts on every state change stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(true);
            channel.setSound(null, null);
            notificationMan.createNotificationChannel(channel);
        }
        L.d(TAG, "onCreate()");
    }




    @Override
    public void onDestroy() {
        // Removing the notification first ends the foreground state and releases the Wi-Fi lock
        // before the observer is detached.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Under START_STICKY the system may restart the service with a null intent; then no action
        // is dispatched.
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_PLAY.equals(action)) {
                // PLAY and PAUSE both go through togglePlay, guarded by isPlaying, so a stale
                // press (PLAY while already playing) does nothing instead of flipping the state
                // back. Only a real start is tracked.
                if(!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if(ACTION_PAUSE.equals(action)) {
                if(mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                }
            } else if(ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if(ACTION_CANCEL.equals(action)) {
                // After removal the notification field is null, so later PAUSED or LOADING states
                // post nothing; only a new PLAYING brings the notification back.
                mediaPlayerHelper.pause();
                removeNotification();
            } else if(ACTION_REWIND_PLUS.equals(action)) {
                mediaPlayerHelper.rewindPlus();
            }else if(ACTION_REWIND_MINUS.equals(action)) {
                mediaPlayerHelper.rewindMinus();
            }
        }


        return START_STICKY;
    }

    /**
     * showPlay and showPause only change the shared RemoteViews; the change appears only after the
     * caller posts again through updateNotification. The null check covers calls before the first
     * build.
     */
    private void showPlay() {
        if(notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }


    private void showPause() {
        if(notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }


    /**
     * Sets ticker, big content view and tap intent on the builder, then rebuilds the notification
     * without posting it. If there is no current item it returns and leaves the builder and
     * notification as they were.
     */
    private void buildNotification() {
        final DataRow currentSong = mediaPlayerHelper.getCurrentPlayingItem();

        if(currentSong == null) {
            return;
        }

        final String currentGuid = currentSong.getValue(R.string.K_GUID);
        final String currentTitle = currentSong.getValue(R.string.K_TITLE);
        final String currentArtist = currentSong.getValue(R.string.K_ARTIST);
        final String thumbnail = UrlUtils.getListImageUrl(currentSong);


        final String tickerText = buildTickerText(currentArtist, currentTitle);

        mBuilder.setTicker(tickerText);

        mBuilder.setCustomBigContentView(buildNotificationPlayer(currentArtist, currentTitle, thumbnail));


        // Tapping opens MusicDetailActivity when the has_music_section preference is true,
        // otherwise HomeActivity, with the song's guid, artist and title as extras.
        final Class<?> cls = prefMan.getBoolean("has_music_section") ?
                MusicDetailActivity.class : HomeActivity.class;
        Intent targetIntent = new Intent(this, cls);
        targetIntent.putExtra("guid", currentGuid);
        targetIntent.putExtra("artist", currentArtist);
        targetIntent.putExtra("song", currentTitle);
        // SINGLE_TOP reuses an instance already on top of the task instead of stacking a second
        // one.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With a fixed request code of 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is kept
        // and its extras are replaced by the current song's on each build.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        notification = mBuilder.build();
    }


    /**
     * Shows the loading placeholder (empty artist, no thumbnail) as the normal content view and
     * posts it at once if a notification is showing.
     */
    private void clearNotification() {
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
        notification = mBuilder.build();
        updateNotification();
    }


    /**
     * Example: with title "Song" and artist "Band" the result is the now_playing text followed by
     * " Song - Band".
     */
    private String buildTickerText(String _currentArtist, String _currentTitle) {
        return Strings.build(new String[]{getResources().getString(R.string.now_playing), " ", _currentTitle,
                " ", "-", " ", _currentArtist});
    }


    /**
     * One RemoteViews is reused for every build. Call this only after createNotification has set
     * mBuilder, because the image callback and the next-button handlers call updateNotification
     * whenever notificationPlayer is non-null (it posts only while a notification is showing).
     */
    private RemoteViews buildNotificationPlayer(String _artist, String _song, String _thumb) {

        // Created once and then changed in place on every build, so settings from earlier builds
        // stay unless overwritten here.
        if(notificationPlayer == null ) {
            notificationPlayer = new RemoteViews( getApplicationContext().getPackageName(), R.layout.notification_player);
        }

        notificationPlayer.setTextViewText(R.id.track, _song);
        notificationPlayer.setTextViewText(R.id.artist, _artist);
        // The default icon is set first so the previous song's bitmap doesn't linger; it stays
        // when the song has no thumbnail URL.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);

        if( !Utils.isEmpty(_thumb) ) {
            // The URL is forced to https and decoded as a center-cropped bitmap. The memory cache
            // is skipped and the disk cache keeps all versions.
            Glide.with(getApplicationContext())
                    .load(UrlHelper.toHttps(_thumb))
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        // Runs asynchronously after the load finishes, so it posts the
                        // notification again itself, unless it was removed meanwhile.
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, bitmap);
                            updateNotification();
                        }
                    });
        }

        // The visible button reflects the helper's playing state at the moment of the build.
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // Next is shown only when the playlist has more than one item: a count of 1 hides it and 2
        // shows it. SHOW_NEXT and HIDE_NEXT can change it later.
        if(mediaPlayerHelper.getPlaylistCount() > 1){
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);

        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }

        // All buttons use request code 0 and the same target, but their intents differ in action,
        // so Android keeps them as separate PendingIntents.
        Intent playIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        playIntent.setAction(ACTION_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, playIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);

        Intent pauseIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, pauseIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);

        Intent nextIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, nextIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);

        Intent cancelIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        cancelIntent.setAction(ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, cancelIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, cancelPendingIntent);


        Intent plusIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        plusIntent.setAction(ACTION_REWIND_PLUS);
        PendingIntent plusPendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, plusIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_plus, plusPendingIntent);


        Intent minusIntent = new Intent(MediaPlayerNotificationService.this, MediaPlayerNotificationService.class);
        minusIntent.setAction(ACTION_REWIND_MINUS);
        PendingIntent minusPendingIntent = PendingIntent.getService(MediaPlayerNotificationService.this, 0, minusIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_minus, minusPendingIntent);

        return notificationPlayer;
    }


    /**
     * Builds a fresh ongoing builder, fills it through buildNotification, and promotes the service
     * to foreground under the shared id. It then holds a full Wi-Fi lock until removeNotification
     * releases it. Any exception is only logged, so a failure partway leaves whatever was set up
     * before it.
     */
    private void createNotification() {
        try {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setOngoing(true);
            mBuilder.setVibrate(new long[]{0});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ID);
            }

            buildNotification();
            startForeground(TAG.hashCode(), notification);
            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");

            if(!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            L.e(TAG, "Error in createNotification", e);
        }
    }


    private void removeNotification() {
        // stopForeground(true) also removes the foreground notification, and cancel clears the id
        // in any case. Setting the field to null stops later updates from posting again.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        notification = null;

        // Checks both null and held, since removal can run before any lock was created, for
        // example from onDestroy or a network change.
        if(wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }


    /**
     * Re-posts only a notification that is showing: one removed stays removed until the next
     * PLAYING creates it again.
     */
    private void updateNotification() {
        if (notification != null) {
            // Building again picks up RemoteViews changes made since the last build, such as a
            // loaded thumbnail or a button flip.
            notification = mBuilder.build();
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }



    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            L.d(TAG , "********* New Play State " +state.toString());
            // Maps player states to notification changes. Any state not listed is treated like
            // LOADING and shows the placeholder.
            switch (state) {

                case REWIND_PLUS:
                    rewindPlus();
                    break;

                case REWIND_MINUS:
                    rewindMinus();
                    break;

                case PLAYING:
                    makeControlsForPlayingState();
                    break;

                case LOADING:
                    makeControlsForLoadingState();
                    break;

                // IDLE, PAUSED and COMPLETED all switch to the play button, and only while a
                // notification is showing.
                case IDLE:
                case PAUSED:
                case COMPLETED:
                    makeControlsForPausedState();
                    break;
                // REFRESH_TITLE rebuilds with the current song; DESTROYED swaps in the loading
                // placeholder.
                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;

                case DESTROYED:
                    updatePlayerContent(true);
                    break;

                case SHOW_NEXT:
                    showNextControls();
                    break;

                case HIDE_NEXT:
                    hideNextControls();
                    break;

                default:
                    makeControlsForLoadingState();
                    break;
            }
        }

        private void hideNextControls() {
            if(notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }


        private void showNextControls(){
            if(notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }


        /**
         * true shows the loading placeholder, and false rebuilds from the current item and posts.
         * Both do nothing when no notification is showing.
         */
        private void updatePlayerContent(boolean isEmpty) {
            if(notification != null) {
                if(isEmpty) {
                    clearNotification();
                }
                else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if(notification != null) {
                showPlay();
                updateNotification();
            }

        }

        /**
         * The first PLAYING creates the notification, and buildNotificationPlayer then picks the
         * pause button from isPlaying. Later PLAYING states switch to pause and rebuild with the
         * current song.
         */
        private void makeControlsForPlayingState() {
            //createIfNeeded
            if(notification == null) {
                createNotification();
            }
            else {
                showPause();
                updatePlayerContent(false);
            }
        }

        public void rewindPlus() {

        }

        public void rewindMinus() {

        }

        @Override
        public void handleNetworkStateChanged(boolean isConnected) {
            // Any network change, connected or not, shows the play button and then removes the
            // notification; only the next PLAYING creates it again.
            makeControlsForPausedState();
            removeNotification();
        }
    }
}

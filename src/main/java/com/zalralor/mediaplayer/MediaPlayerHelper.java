package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.app_39169.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one player: every instance works on the same playlist and android.media.MediaPlayer.
 * A track row (K_MUSIC_URL, K_GUID, K_TITLE, K_ARTIST) is downloaded by a DownloadThread and played
 * from its file once enough is buffered; playback starting starts MediaPlayerNotificationService.
 * Observers hear of every state and connectivity change on the main thread; one that registers is
 * told the current state just after.
 */
public class MediaPlayerHelper {
	public static final String TAG = MediaPlayerHelper.class.getName();
	private static final int REWIND_MS = 15000;
	private static final List<MediaPlayerObserverAdapter> observers = new CopyOnWriteArrayList<>();
	private static List<DataRow> playlist = new ArrayList<>();
	private static int position = -1;
	private static MediaPlayer player;
	private static DownloadThread download;
	private static MediaPlayerStates state = MediaPlayerStates.IDLE;
	private static BroadcastReceiver networkReceiver;

	/** Plays the playlist's item at position (downloading it first). */
	public void play(List<DataRow> items, int at) {
		playlist = new ArrayList<>(items);
		setState(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
		playItem(at);
	}

	private void playItem(int at) {
		stopPlayer();
		if (at < 0 || at >= playlist.size()) return;
		position = at;
		setState(MediaPlayerStates.LOADING);
		final DownloadThread[] thread = new DownloadThread[1];
		try {
			thread[0] = new DownloadThread(App.get(), new Handler(Looper.getMainLooper()), playlist.get(at), () -> {
				if (download == thread[0]) startPlayer(thread[0]); // not for a download since replaced
			});
		} catch (RuntimeException e) { // no usable K_MUSIC_URL
			L.e(TAG, "can't download track " + at, e);
			setState(MediaPlayerStates.IDLE);
			return;
		}
		download = thread[0];
		thread[0].start();
	}

	private void startPlayer(DownloadThread from) {
		try {
			player = new MediaPlayer();
			player.setDataSource(from.getFd());
			player.setOnCompletionListener(mp -> setState(MediaPlayerStates.COMPLETED));
			player.prepare();
			start();
		} catch (Exception e) {
			L.e(TAG, "can't play " + from.getPath(), e);
			stopPlayer();
			setState(MediaPlayerStates.IDLE);
		}
	}

	private void start() {
		player.start();
		listenToNetwork();
		setState(MediaPlayerStates.PLAYING);
		App.get().startService(new Intent(App.get(), MediaPlayerNotificationService.class));
	}

	private void stopPlayer() {
		if (download != null) download.done();
		download = null;
		if (player != null) player.release();
		player = null;
	}

	public boolean isPlaying() {
		return player != null && state == MediaPlayerStates.PLAYING;
	}

	/** Pauses, or plays: resumes the paused track, or starts the current one again. */
	public void togglePlay() {
		if (isPlaying()) {
			pause();
		} else if (player != null) {
			start();
		} else if (download == null) {
			playItem(position);
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	/** The playlist's next item, the first after the last. */
	public void playNextItem() {
		if (!playlist.isEmpty()) playItem((position + 1) % playlist.size());
	}

	public void rewindPlus() {
		seekBy(REWIND_MS, MediaPlayerStates.REWIND_PLUS);
	}

	public void rewindMinus() {
		seekBy(-REWIND_MS, MediaPlayerStates.REWIND_MINUS);
	}

	private void seekBy(int ms, MediaPlayerStates notice) {
		if (player == null) return;
		player.seekTo(Math.max(0, player.getCurrentPosition() + ms));
		for (MediaPlayerObserverAdapter o : observers) o.handleStateChanged(notice);
	}

	/** The track playing or paused, or null. */
	public DataRow getCurrentPlayingItem() {
		return position >= 0 && position < playlist.size() ? playlist.get(position) : null;
	}

	public boolean isCurrent(String guid) {
		DataRow item = getCurrentPlayingItem();
		return item != null && Utils.isEqual(guid, item.getValue(R.string.K_GUID));
	}

	public int getPlaylistCount() {
		return playlist.size();
	}

	public void registerObserver(final MediaPlayerObserverAdapter observer) {
		observers.add(observer);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (observers.contains(observer)) observer.handleStateChanged(state);
		});
	}

	public void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		observers.remove(observer);
	}

	private static void setState(MediaPlayerStates newState) {
		if (newState != MediaPlayerStates.SHOW_NEXT && newState != MediaPlayerStates.HIDE_NEXT) state = newState;
		for (MediaPlayerObserverAdapter o : observers) o.handleStateChanged(newState);
	}

	private static void listenToNetwork() {
		if (networkReceiver != null) return;
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isInitialStickyBroadcast()) return;
				boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				for (MediaPlayerObserverAdapter o : observers) o.handleNetworkStateChanged(connected);
			}
		};
		App.get().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}

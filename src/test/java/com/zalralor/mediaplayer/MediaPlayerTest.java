/*
 * Drives the music screen and the player notification service against a local backend that serves
 * tracks and images. Each test opens the screen for track t-1 and waits until it plays. The test's
 * own MediaPlayerHelper sees that playback, so player state is shared rather than held per
 * instance. The main looper is stepped by hand so that posted work and delayed callbacks run. The
 * service is built from the start intent the app issued, and its notification is read back through
 * the notification manager's shadow.
 */
package com.zalralor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpExchange;
import com.zalralor.models.DataRow;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
	private final MediaPlayerHelper player = new MediaPlayerHelper();
	private BackendServer server;
	private ActivityController<MusicDetailActivity> screen;
	private ServiceController<MediaPlayerNotificationService> service;

	@Before
	public void startTrack() throws Exception {
		server = Backend.start();
		// Every data source reports a duration of 600,000 ms (10 minutes) and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Intent intent = new Intent(App.get(), MusicDetailActivity.class)
				.putExtra("guid", "t-1").putExtra("song", "Night Drive").putExtra("artist", "The Lanterns");
		screen = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup();
		waitForTrack("t-1");
	}

	@After
	public void stop() {
		// Pausing first keeps playback from running into the next test. The service exists only in
		// tests that called startService.
		player.pause();
		if (service != null) service.destroy();
		screen.destroy();
		server.stop();
	}

	/** Runs the main looper, its clock moving on (the download's callback is delayed), until the track plays. */
	private void waitForTrack(String guid) throws InterruptedException {
		Backend.waitFor(() -> {
			// Each poll advances the main looper's clock by 200 ms and runs whatever falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return player.isPlaying() && player.isCurrent(guid);
		});
	}

	@Test
	public void theTrackDownloadsAndPlaysOnceBuffered() {
		File file = new File(App.get().getCacheDir(), "livestream/t-1.mp3");
		// The cached download has reached the size at which playback may begin.
		assertTrue(file.length() >= DownloadThread.BUFFER_BEFORE_PLAY);
		// the descriptor the player is given is still open
		assertTrue(new DownloadThread(App.get(), null, player.getCurrentPlayingItem(), null).getFd().valid());
		assertTrue(server.requests().contains("GET /music/t-1.mp3"));
		assertEquals("The Lanterns", ((TextView) screen.get().findViewById(R.id.artist)).getText().toString());
		assertEquals("Night Drive", ((TextView) screen.get().findViewById(R.id.track)).getText().toString());
		// Playback itself asks for the notification service to be started.
		Intent started = shadowOf((android.app.Application) App.get()).getNextStartedService();
		assertEquals(MediaPlayerNotificationService.class.getName(), started.getComponent().getClassName());
	}

	private Notification startService() {
		// Creates the service from the intent the app queued and delivers it with start id 1.
		// Idling then runs the work the service posts.
		service = Robolectric.buildService(MediaPlayerNotificationService.class, shadowOf((android.app.Application) App.get()).getNextStartedService())
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return notification();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts under the id TAG.hashCode(), so the same id finds it.
		return shadowOf(nm).getNotification(MediaPlayerNotificationService.TAG.hashCode());
	}

	private View shown(Notification n, int id) {
		// Inflates the expanded RemoteViews into a throwaway parent so the test can read what the
		// notification shows.
		return n.bigContentView.apply(App.get(), new FrameLayout(App.get())).findViewById(id);
	}

	@Test
	public void theServicePostsTheOngoingPlayerNotification() {
		Notification n = startService();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Now playing Night Drive - The Lanterns", n.tickerText.toString());
		assertEquals("Night Drive", ((TextView) shown(n, R.id.track)).getText().toString());
		assertEquals("The Lanterns", ((TextView) shown(n, R.id.artist)).getText().toString());
		assertEquals(View.VISIBLE, shown(n, R.id.pause_button).getVisibility());
		assertEquals(View.VISIBLE, shown(n, R.id.next_button).getVisibility());
	}

	private void act(String action) {
		// Delivers the action straight to onStartCommand, bypassing the system, then runs the work
		// it posts.
		service.get().onStartCommand(new Intent(action), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNotificationsActionsReachThePlayer() throws Exception {
		startService();
		act(MediaPlayerNotificationService.ACTION_PAUSE);
		assertFalse(player.isPlaying());
		// Pausing swaps the buttons: play becomes visible and pause is gone.
		assertEquals(View.VISIBLE, shown(notification(), R.id.play_button).getVisibility());
		assertEquals(View.GONE, shown(notification(), R.id.pause_button).getVisibility());

		act(MediaPlayerNotificationService.ACTION_PLAY);
		assertTrue(player.isPlaying());
		assertEquals(View.VISIBLE, shown(notification(), R.id.pause_button).getVisibility());

		act(MediaPlayerNotificationService.ACTION_NEXT);
		// Next moves to t-2, so the notification is read only after that track plays.
		waitForTrack("t-2");
		assertEquals("Harbour Lights", ((TextView) shown(notification(), R.id.track)).getText().toString());

		act(MediaPlayerNotificationService.ACTION_CANCEL);
		assertFalse(player.isPlaying());
		assertNull(notification());
	}

	@Test
	public void thePlayerBarIsDrawnInTheFooterColour() {
		// The play button's shade is this colour shifted by GraphicsHelper.getHsvChange with 0.3,
		// and the bar background's shade is the same colour shifted with -0.1.
		int footer = 0xFF263238;
		View bar = screen.get().findViewById(R.id.media_player);
		assertEquals(View.VISIBLE, bar.getVisibility());
		int button = ((ShapeDrawable) bar.findViewById(R.id.play_button).getBackground()).getPaint().getColor();
		assertEquals(GraphicsHelper.getHsvChange(footer, 0.3f), button);
		assertEquals(GraphicsHelper.getHsvChange(footer, -0.1f), ((ShapeDrawable) bar.getBackground()).getPaint().getColor());
	}

	@Test
	public void aCancelledNotificationStaysGoneUntilATrackPlaysAgain() throws Exception {
		// the track's thumbnail is answered only after the notification has been cancelled
		AtomicReference<HttpExchange> thumb = new AtomicReference<>();
		// The handler stores the exchange without replying, so the thumbnail request stays pending
		// until the test answers it.
		server.http.createContext("/images/thumb.png", thumb::set);
		DataRow track = player.getCurrentPlayingItem();
		track.addValue(R.string.K_IMGURL, server.baseUrl() + "/images/thumb.png");
		startService();
		Backend.waitFor(() -> thumb.get() != null);
		act(MediaPlayerNotificationService.ACTION_CANCEL);
		// The reply comes only after the cancel, so the finished image load must not bring the
		// notification back.
		BackendServer.send(thumb.get(), 200, Files.readAllBytes(server.data.resolve("images/photo1.png")));
		long end = System.currentTimeMillis() + 2000;
		// Gives a late notification up to 2 seconds to appear before asserting that there is none.
		while (System.currentTimeMillis() < end && notification() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(notification());

		// a new playlist (its next button hidden) shows nothing until its track plays, in the foreground
		player.play(Collections.singletonList(track), 0);
		assertNull(notification());
		waitForTrack("t-1");
		assertNotNull(notification());
		// Once the notification is back, the service stays in the foreground.
		assertFalse(shadowOf(service.get()).isForegroundStopped());
	}
}

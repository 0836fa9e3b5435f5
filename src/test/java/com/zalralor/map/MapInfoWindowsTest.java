/*
 * Checks the map's info-window views and the picture loader against a local backend that serves
 * the images. A Mockito marker supplies the title and snippet and records showInfoWindow calls.
 * That record is how the tests see that a balloon asked the map to redraw it after its image
 * arrived.
 */
package com.zalralor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.mediaplayer.LoadPictureUseCase;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapInfoWindowsTest {
	private BackendServer server;
	private Activity act;
	private String image;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// This is photo1.png on the local server, which is 16 by 12 pixels, as the last test
		// shows.
		image = server.baseUrl() + "/images/photo1.png";
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Only getTitle and getSnippet are stubbed. Any other call on the marker does nothing, but is
	 * recorded for verify.
	 */
	private Marker marker(String title, String snippet) {
		Marker m = mock(Marker.class);
		when(m.getTitle()).thenReturn(title);
		when(m.getSnippet()).thenReturn(snippet);
		return m;
	}

	@Test
	public void balloonShowsTheMarkerAndLoadsTheAvatar() throws Exception {
		BalloonOverlayView view = new BalloonOverlayView(act, 0);
		DataRow row = new DataRow(1);
		row.addValue(R.string.K_PROFILE_IMAGE, image);
		Marker m = marker("Mara", "Near the stage");
		view.setData(m, row);

		assertEquals("Mara", ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Near the stage", ((TextView) view.findViewById(R.id.balloon_item_snippet)).getText().toString());
		ImageView avatar = view.findViewById(R.id.avatar);
		Backend.waitFor(() -> avatar.getDrawable() != null);
		// By the time the avatar is drawn, the marker has been asked exactly once to show its info
		// window. A Google Maps info window is drawn as a snapshot, so this call is what brings
		// the new image onto the map.
		verify(m).showInfoWindow();
		assertTrue(server.requests().toString().contains("/images/photo1.png"));
	}

	@Test
	public void locationBalloonShowsTheSnippetJsonAndRefreshesOnce() throws Exception {
		LocationsBalloonOverlayView view = new LocationsBalloonOverlayView(act, 0, false);
		// The title shown comes from the snippet's JSON, not from the marker's title.
		Marker m = marker("ignored", "{\"title\":\"Main Hall\",\"imgUrl\":\"" + image + "\"}");
		view.setData(m);
		ImageView icon = view.findViewById(R.id.avatar);
		Backend.waitFor(() -> icon.getDrawable() != null);
		assertEquals("Main Hall", ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.balloon_item_snippet).getVisibility());

		// An imgUrl of "0" hides the icon.
		view.setData(marker("x", "{\"title\":\"Gate\",\"imgUrl\":\"0\"}"));
		assertEquals(View.GONE, icon.getVisibility());
		// The same view reused for a marker with an image shows its icon again.
		view.setData(m);
		Backend.waitFor(() -> icon.getDrawable() != null);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Although the image loaded for m twice, showInfoWindow was called on it exactly once.
		verify(m, times(1)).showInfoWindow();
	}

	@Test
	public void loadPictureDeliversTheBitmapOnTheMainThread() throws Exception {
		AtomicReference<Bitmap> got = new AtomicReference<>();
		AtomicReference<Boolean> onMain = new AtomicReference<>();
		new LoadPictureUseCase().load(act, image).subscribe(b -> {
			onMain.set(Looper.myLooper() == Looper.getMainLooper());
			got.set(b);
		});
		Backend.waitFor(() -> got.get() != null);
		assertTrue(onMain.get());
		assertEquals(16, got.get().getWidth());
		assertEquals(12, got.get().getHeight());
	}
}

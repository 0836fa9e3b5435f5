/*
 * Shows the song (also the toolbar title) and artist from the extras, then requests the music
 * detail feed for the guid with this screen as listener. When the feed arrives, onDataReady looks
 * for the row carrying the same guid and starts the player at that row's index, handing it the
 * whole list.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.app_39169.R;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * A track (extras "guid", "song", "artist"): shows the song and artist, loads the track's music
 * detail feed and plays its track (the feed's other tracks follow it) unless it is playing already.
 */
public class MusicDetailActivity extends BaseActivity {
	private final MediaPlayerHelper player = new MediaPlayerHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_detail);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(extras.getString("song"));
		ViewBuilder.contentTitleText((TextView) findViewById(R.id.title), extras.getString("song"));
		((TextView) findViewById(R.id.artist)).setText(extras.getString("artist"));
		String guid = extras.getString("guid");
		DataAccess.newInstance().getFreshData(confMan.getMusicDetailUrl(guid), AppSections.MUSIC_DETAIL, this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			String guid = extras.getString("guid");
			List<DataRow> tracks = ((AbstractDataRowModel) data).getData();
			// Stops here if the screen closed while the feed loaded, or if this very track is
			// already playing, so reopening a playing track does not restart it.
			if (isDestroyed() || (player.isCurrent(guid) && player.isPlaying())) return;
			for (int i = 0; i < tracks.size(); i++) {
				// Play starts at each row whose guid matches; when no row matches, nothing plays.
				if (Utils.isEqual(guid, tracks.get(i).getValue(R.string.K_GUID))) player.play(tracks, i);
			}
		});
	}
}

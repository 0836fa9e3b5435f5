/*
 * A horizontal bar that mirrors MediaPlayerHelper's shared state. Its own helper instance works on
 * the same static playlist and player, and the bar rebuilds its button label, title and visibility
 * from it on every state notice. Observing is tied to window attachment, so a detached bar gets no
 * callbacks. Registering also posts the current state, which brings a newly attached bar up to
 * date.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_39169.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * The player bar (id media_player): a play/pause button and the current track's title, drawn with
 * MediaPlayerBuilder's drawables in the footer colour; hidden while there is no track.
 */
public class MediaPlayerLayout extends LinearLayout {
	private final MediaPlayerHelper helper = new MediaPlayerHelper();
	private final TextView button;
	private final TextView title;
	/**
	 * Every notice, whatever its kind, triggers a full refresh, because refresh reads everything
	 * it needs from the helper.
	 */
	private final MediaPlayerObserverAdapter observer = new MediaPlayerObserverAdapter() {
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			refresh();
		}
	};

	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackground(MediaPlayerBuilder.newProTexturedBackground());
		ImageView handle = new ImageView(context);
		handle.setImageDrawable(MediaPlayerBuilder.newMediaPlayerHandle());
		addView(handle);
		button = new TextView(context);
		button.setId(R.id.play_button);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackground(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
		// The tap only calls the helper. The label changes when the resulting state notice comes
		// back through the observer.
		button.setOnClickListener(v -> helper.togglePlay());
		addView(button, new LayoutParams(Utils.pix(50), Utils.pix(42)));
		title = new TextView(context);
		title.setId(R.id.track);
		title.setTextColor(Color.WHITE);
		title.setSingleLine();
		title.setBackground(MediaPlayerBuilder.newProPlainBackground());
		addView(title, new LayoutParams(0, Utils.pix(35), 1));
		// Sets the initial look before any observer is registered, so a bar created with no
		// current track starts hidden.
		refresh();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		helper.registerObserver(observer);
	}

	@Override
	protected void onDetachedFromWindow() {
		helper.unRegisterObserver(observer);
		super.onDetachedFromWindow();
	}

	private void refresh() {
		DataRow item = helper.getCurrentPlayingItem();
		setVisibility(item == null ? GONE : VISIBLE);
		// isPlaying is false while loading or paused, so the button shows the play symbol in those
		// states.
		button.setText(helper.isPlaying() ? "\u275A\u275A" : "\u25B6");
		title.setText(item == null ? "" : item.getValue(R.string.K_TITLE));
	}
}

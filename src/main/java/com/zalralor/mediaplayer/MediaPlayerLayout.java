package com.zalralor.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The place of a screen's media player bar (id media_player). */
public class MediaPlayerLayout extends FrameLayout {
	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

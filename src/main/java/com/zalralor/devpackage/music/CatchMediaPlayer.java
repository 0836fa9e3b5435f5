package com.zalralor.devpackage.music;

/** A screen part that moves the media player clear of itself (setupMediaPlayer) or back. */
public interface CatchMediaPlayer {
	void catchUpMediaPlayer(Boolean setupMediaPlayer);
}

package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * What MediaPlayerHelper tells its observers (on the main thread); override what you need.
 */
public class MediaPlayerObserverAdapter {
	public void handleStateChanged(MediaPlayerStates state) {
	}

	public void handleNetworkStateChanged(boolean isConnected) {
	}
}

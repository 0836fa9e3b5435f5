package com.zalralor.constants;

/**
 * The player's states and the notices it sends its observers (MediaPlayerHelper).
 */
public enum MediaPlayerStates {
	IDLE, LOADING, PLAYING, PAUSED, COMPLETED, DESTROYED, REFRESH_TITLE, REWIND_PLUS, REWIND_MINUS, SHOW_NEXT, HIDE_NEXT
}

package com.zalralor.useractions;

/** The favourite flag changed to newFavoriteValue. */
public interface OnUserActionFavorite {
	void onFavoriteSuccess(boolean newFavoriteValue);
}

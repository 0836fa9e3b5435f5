package com.zalralor.useractions;

/** The item's like count, and whether this user's like is among them. */
public interface OnUserActionLiked {
	void onLikedSuccess(int likesCount, boolean isVoted);
}

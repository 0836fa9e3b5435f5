package com.zalralor.useractions;

/** A comment was posted. */
public interface OnUserActionCommentPost {
	void onCommentPostedSuccessfully(String comment);
}

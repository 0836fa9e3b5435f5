package com.zalralor.batchdownload;

/** What a batch transaction downloads: a section's feed or an image. */
public enum Type {
	DataFeed, Image
}

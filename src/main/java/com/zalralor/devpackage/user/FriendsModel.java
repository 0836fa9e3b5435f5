package com.zalralor.devpackage.user;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Friends feed (and blocked users): a row per user of the feed's "items". An empty list is data,
 * not an error.
 */
public class FriendsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public FriendsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
		forceIsDataReady = true;
	}
}

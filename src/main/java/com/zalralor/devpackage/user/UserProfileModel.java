package com.zalralor.devpackage.user;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * User profile feed: a row per entry of the feed's "items".
 */
public class UserProfileModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public UserProfileModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

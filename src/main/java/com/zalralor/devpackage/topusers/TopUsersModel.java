package com.zalralor.devpackage.topusers;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Top users feed: a row per entry of the feed's "items".
 */
public class TopUsersModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TopUsersModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

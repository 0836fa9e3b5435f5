package com.zalralor.devpackage.recentactivity;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Recent activity feed: a row per entry of the feed's "items".
 */
public class RecentActivityModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public RecentActivityModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

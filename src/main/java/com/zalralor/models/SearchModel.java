package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Search feed: a row per entry of the feed's "items".
 */
public class SearchModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public SearchModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

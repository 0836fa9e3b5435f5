package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Store feed: a row per entry of the feed's "items".
 */
public class StoreModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public StoreModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.devpackage.items;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Book buy urls feed: a row per entry of the feed's "items".
 */
public class BookBuyUrlsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public BookBuyUrlsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

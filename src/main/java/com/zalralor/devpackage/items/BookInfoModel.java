package com.zalralor.devpackage.items;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Book info feed: a row per entry of the feed's "items".
 */
public class BookInfoModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public BookInfoModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.devpackage.items;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Items feed: a row per entry of the feed's "items".
 */
public class ItemsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public ItemsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

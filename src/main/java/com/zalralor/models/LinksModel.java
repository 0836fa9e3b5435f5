package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Links feed: a row per entry of the feed's "items".
 */
public class LinksModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public LinksModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

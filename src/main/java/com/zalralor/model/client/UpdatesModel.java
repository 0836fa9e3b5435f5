package com.zalralor.model.client;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Updates feed: a row per entry of the feed's "items".
 */
public class UpdatesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public UpdatesModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Favorites feed: a row per entry of the feed's "items".
 */
public class FavoritesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public FavoritesModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

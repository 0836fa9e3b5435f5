package com.zalralor.devpackage.music;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Discography feed: a row per entry of the feed's "items".
 */
public class DiscographyModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public DiscographyModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

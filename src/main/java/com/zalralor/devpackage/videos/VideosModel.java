package com.zalralor.devpackage.videos;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Videos feed: a row per entry of the feed's "items".
 */
public class VideosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public VideosModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

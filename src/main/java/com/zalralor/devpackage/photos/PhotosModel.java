package com.zalralor.devpackage.photos;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Photos feed: a row per entry of the feed's "items".
 */
public class PhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public PhotosModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

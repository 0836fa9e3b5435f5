package com.zalralor.devpackage.photos;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Photocards feed: a row per entry of the feed's "items".
 */
public class PhotocardsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public PhotocardsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

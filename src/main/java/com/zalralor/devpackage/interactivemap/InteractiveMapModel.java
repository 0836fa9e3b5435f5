package com.zalralor.devpackage.interactivemap;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Interactive map feed: a row per entry of the feed's "items".
 */
public class InteractiveMapModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public InteractiveMapModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

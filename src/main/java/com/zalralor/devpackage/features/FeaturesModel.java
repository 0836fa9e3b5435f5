package com.zalralor.devpackage.features;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Features feed: a row per entry of the feed's "items".
 */
public class FeaturesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public FeaturesModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.devpackage.locations;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Locations feed: a row per entry of the feed's "items".
 */
public class LocationsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public LocationsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

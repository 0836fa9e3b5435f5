package com.zalralor.devpackage.geofencing;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Geo fencing feed: a row per entry of the feed's "items".
 */
public class GeoFencingModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public GeoFencingModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.devpackage.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Event photos feed: a row per entry of the feed's "items".
 */
public class EventPhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public EventPhotosModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

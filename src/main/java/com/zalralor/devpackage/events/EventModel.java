package com.zalralor.devpackage.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Event feed: a row per entry of the feed's "items".
 */
public class EventModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public EventModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

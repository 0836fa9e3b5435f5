package com.zalralor.devpackage.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Event detail feed: a row per entry of the feed's "items".
 */
public class EventDetailModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public EventDetailModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

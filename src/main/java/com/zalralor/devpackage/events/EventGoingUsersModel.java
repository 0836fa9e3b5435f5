package com.zalralor.devpackage.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Event going users feed: a row per entry of the feed's "items".
 */
public class EventGoingUsersModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public EventGoingUsersModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.devpackage.attendees;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Attendees feed: a row per entry of the feed's "items".
 */
public class AttendeesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public AttendeesModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

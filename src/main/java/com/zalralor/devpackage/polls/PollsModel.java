package com.zalralor.devpackage.polls;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Polls feed: a row per entry of the feed's "items".
 */
public class PollsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public PollsModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

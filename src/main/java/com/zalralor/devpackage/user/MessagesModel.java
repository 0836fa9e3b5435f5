package com.zalralor.devpackage.user;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Messages feed: a row per entry of the feed's "items".
 */
public class MessagesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MessagesModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

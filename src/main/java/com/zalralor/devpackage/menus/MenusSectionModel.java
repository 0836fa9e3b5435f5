package com.zalralor.devpackage.menus;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Menus section feed: a row per entry of the feed's "items".
 */
public class MenusSectionModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MenusSectionModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

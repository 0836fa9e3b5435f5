package com.zalralor.devpackage.menus;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Menus feed: a row per entry of the feed's "items".
 */
public class MenusModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MenusModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

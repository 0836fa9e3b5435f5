package com.zalralor.devpackage.menus;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Menus item feed: a row per entry of the feed's "items".
 */
public class MenusItemModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MenusItemModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

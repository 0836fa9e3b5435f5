package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * In app purchase list feed: a row per entry of the feed's "items".
 */
public class InAppPurchaseListModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public InAppPurchaseListModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

package com.zalralor.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Answers of DataThreadNetwork, with the request's cache key, url, type and argument.
 */
public interface OnNetworkDataListener {
	void onCacheReady(AbstractDataRowModel model, Integer key, String url, String type, Object arg);

	void onCacheError(Exception e, Integer key, String url, String type, Object arg);
}

package com.zalralor.devpackage.fanwall;

import com.dd.plist.NSDictionary;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;

/**
 * Comments feed: a page of comments ("comments"), the total count over all pages ("total") and,
 * for replies, the comment they answer ("parent"). A page with no comments is data, not an error.
 */
public class CommentsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private final int total;
	private final DataRow parentComment;

	public CommentsModel(String url) throws Exception {
		NSDictionary xml = fetch(url);
		parseSimpleList(xml, "comments", NO_OMIT);
		String count = valueOf(xml, "total");
		total = count == null ? data.size() : Integer.parseInt(count);
		NSDictionary parent = (NSDictionary) xml.objectForKey("parent");
		parentComment = parent == null ? null : NSUtils.parseDict(parent, NO_OMIT);
		forceIsDataReady = true;
	}

	public int getTotal() {
		return total;
	}

	public DataRow getParentComment() {
		return parentComment;
	}
}

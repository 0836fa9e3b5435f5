package com.zalralor.devpackage.news;

import com.dd.plist.NSDictionary;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * News feed: a row per entry of "items", each of a NewsTypes type ("type"; the feed's own type when
 * the row has none), and the feed's featured image ("featuredImage").
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public enum NewsTypes {
		rss, twitter
	}

	private final String type;
	private final String featuredImageUrl;

	public NewsModel(String url) throws Exception {
		NSDictionary xml = fetch(url);
		type = valueOf(xml, "type");
		featuredImageUrl = valueOf(xml, "featuredImage");
		parseSimpleList(xml, "items", NO_OMIT);
	}

	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	public String getType(DataRow row) {
		String rowType = row.getValue("type");
		return Utils.isEmpty(rowType) ? type : rowType;
	}
}

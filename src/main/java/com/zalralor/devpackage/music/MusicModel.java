package com.zalralor.devpackage.music;

import com.dd.plist.NSDictionary;
import com.zalralor.framework.AbstractDataRowModel;

/**
 * Music feed: a track row per entry of "items", and the section's header image ("header").
 */
public class MusicModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private final String header;

	public MusicModel(String url) throws Exception {
		NSDictionary xml = fetch(url);
		header = valueOf(xml, "header");
		parseSimpleList(xml, "items", NO_OMIT);
	}

	public String getHeader() {
		return header;
	}
}

package com.zalralor.devpackage.sports;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Athlete feed: a row per entry of the feed's "items".
 */
public class AthleteModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public AthleteModel(String url) throws Exception {
		parseSimpleList(fetch(url), "items", NO_OMIT);
	}
}

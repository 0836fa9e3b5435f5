package com.zalralor.config;

import com.dd.plist.NSDictionary;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.NSUtils;

import java.util.Collections;

/**
 * The app's configuration: one row, the property list's root dictionary with its nested rows.
 */
public class ConfigModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public ConfigModel(NSDictionary root) {
		data.add(NSUtils.parseDict(root, Collections.<String>emptyList()));
	}
}

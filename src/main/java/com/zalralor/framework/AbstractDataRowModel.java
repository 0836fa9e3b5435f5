package com.zalralor.framework;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section's data: the rows parsed from its feed. A model whose feed may rightly be empty forces
 * readiness, so an empty list is data and not an error.
 */
public abstract class AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	protected static final List<String> NO_OMIT = Collections.emptyList();

	protected final List<DataRow> data = new ArrayList<>();
	protected boolean forceIsDataReady;

	public List<DataRow> getData() {
		return data;
	}

	public DataRow getFirst() {
		return data.isEmpty() ? null : data.get(0);
	}

	public boolean isDataReadyForced() {
		return forceIsDataReady;
	}

	/** The feed at the URL, a property list whose root is a dictionary. */
	protected static NSDictionary fetch(String url) throws Exception {
		return (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
	}

	/** The root's value under key as text, or null. */
	protected static String valueOf(NSDictionary xml, String key) {
		NSObject value = xml.objectForKey(key);
		return value == null ? null : value.toJavaObject().toString();
	}

	/** A row per dictionary of the array under key, omitted keys left out. */
	protected void parseSimpleList(NSDictionary xml, String key, List<String> omit) {
		NSObject list = xml.objectForKey(key);
		if (!(list instanceof NSArray)) return;
		for (NSObject item : ((NSArray) list).getArray()) {
			if (item instanceof NSDictionary) {
				data.add(NSUtils.parseDict((NSDictionary) item, omit));
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AbstractDataRowModel && o.getClass() == getClass()
				&& data.equals(((AbstractDataRowModel) o).data);
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}
}

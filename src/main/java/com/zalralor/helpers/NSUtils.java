package com.zalralor.helpers;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.models.DataRow;

import java.util.List;
import java.util.Map;

/**
 * Property-list helpers: dictionaries into DataRows.
 */
public class NSUtils {
	private static int index;

	/** Restarts the numbering of array items that parseDictFlatten keys by their place. */
	public static void resetIndex() {
		index = 0;
	}

	/** Every value of the dictionary and of its nested dictionaries and arrays into one row, omitted keys left out. */
	public static void parseDictFlatten(NSDictionary dict, DataRow row, List<String> omit) {
		for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
			if (omit.contains(entry.getKey())) continue;
			flatten(entry.getKey(), entry.getValue(), row, omit);
		}
	}

	private static void flatten(String key, NSObject value, DataRow row, List<String> omit) {
		if (value instanceof NSDictionary) {
			parseDictFlatten((NSDictionary) value, row, omit);
		} else if (value instanceof NSArray) {
			for (NSObject item : ((NSArray) value).getArray()) {
				flatten(String.valueOf(index++), item, row, omit);
			}
		} else {
			row.addValue(key, value.toJavaObject().toString());
		}
	}

	/** The dictionary as a row: scalars as values, dictionaries and arrays as child rows. */
	public static DataRow parseDict(NSDictionary dict, List<String> omit) {
		DataRow row = new DataRow(dict.count());
		for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
			if (omit.contains(entry.getKey())) continue;
			NSObject value = entry.getValue();
			if (value instanceof NSDictionary) {
				row.addChild(entry.getKey(), parseDict((NSDictionary) value, omit));
			} else if (value instanceof NSArray) {
				row.addChild(entry.getKey(), parseArray((NSArray) value, omit));
			} else {
				row.addValue(entry.getKey(), value.toJavaObject().toString());
			}
		}
		return row;
	}

	/** An array as a row keyed by place ("0", "1", …): scalars as values, the rest as child rows. */
	public static DataRow parseArray(NSArray array, List<String> omit) {
		DataRow row = new DataRow(array.count());
		NSObject[] items = array.getArray();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof NSDictionary) {
				row.addChild(String.valueOf(i), parseDict((NSDictionary) items[i], omit));
			} else if (items[i] instanceof NSArray) {
				row.addChild(String.valueOf(i), parseArray((NSArray) items[i], omit));
			} else {
				row.addValue(String.valueOf(i), items[i].toJavaObject().toString());
			}
		}
		return row;
	}
}

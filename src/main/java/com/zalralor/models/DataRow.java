package com.zalralor.models;

import com.zalralor.helpers.Keys;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A row of a feed or of the configuration: values keyed by the R.string id whose text is the feed's
 * key name (see Keys), with child rows for nested dictionaries and arrays.
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer[] keys = new Integer[0];
	public String[] values = new String[0];
	private Integer[] childKeys = new Integer[0];
	private DataRow[] children = new DataRow[0];

	public DataRow(int capacity) {
	}

	public void addValue(int key, String value) {
		keys = Arrays.copyOf(keys, keys.length + 1);
		values = Arrays.copyOf(values, values.length + 1);
		keys[keys.length - 1] = key;
		values[values.length - 1] = value;
	}

	public void addValue(String key, String value) {
		addValue(Keys.id(key), value);
	}

	public void addChild(String key, DataRow child) {
		childKeys = Arrays.copyOf(childKeys, childKeys.length + 1);
		children = Arrays.copyOf(children, children.length + 1);
		childKeys[childKeys.length - 1] = Keys.id(key);
		children[children.length - 1] = child;
	}

	/** The value under the key, or null when the row has none. */
	public String getValue(int key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) return values[i];
		}
		return null;
	}

	public String getValue(String key) {
		return getValue(Keys.id(key));
	}

	/** The value as a number: decimal, or hexadecimal with "#" or "0x" (colours as #AARRGGBB). */
	public int getInt(int key) {
		return (int) (long) Long.decode(getValue(key).trim());
	}

	public int getInt(String key) {
		return getInt(Keys.id(key));
	}

	public DataRow getChild(int key) {
		for (int i = 0; i < childKeys.length; i++) {
			if (childKeys[i] == key) return children[i];
		}
		return null;
	}

	/** The child rows in their order, as an array of the feed gives them. */
	public DataRow[] getChildren() {
		return children;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataRow)) return false;
		DataRow other = (DataRow) o;
		return Arrays.equals(keys, other.keys) && Arrays.equals(values, other.values)
				&& Arrays.equals(childKeys, other.childKeys) && Arrays.equals(children, other.children);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
}

package com.zalralor.helpers;

import com.zalralor.app_39169.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the R.string ids of the feed's and the configuration's keys (K_*, and the other upper-case
 * key strings) to the key names they hold, and back. A name with no such string gets an id of its
 * own, below zero, so that rows can hold any key the feed sends.
 */
public class Keys {
	private static Map<String, Integer> ids;
	private static final Map<Integer, String> names = new HashMap<>();

	public static String get(int id) {
		load();
		String name = names.get(id);
		return name != null ? name : App.get().getString(id);
	}

	public static synchronized int id(String name) {
		load();
		Integer id = ids.get(name);
		if (id == null) {
			id = -1 - ids.size();
			ids.put(name, id);
			names.put(id, name);
		}
		return id;
	}

	private static synchronized void load() {
		if (ids != null) return;
		ids = new HashMap<>();
		for (Field field : R.string.class.getFields()) {
			if (!field.getName().equals(field.getName().toUpperCase())) continue;
			try {
				int id = field.getInt(null);
				String name = App.get().getString(id);
				names.put(id, name);
				if (!ids.containsKey(name) || field.getName().startsWith("K_")) ids.put(name, id);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

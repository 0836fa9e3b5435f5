package com.zalralor.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept on disk, in the app's files, under a key (a feed's URL).
 */
public class FileSystemAccessor {
	public static final String TAG = FileSystemAccessor.class.getName();
	private static FileSystemAccessor instance;

	public static synchronized FileSystemAccessor get() {
		if (instance == null) instance = new FileSystemAccessor();
		return instance;
	}

	private File fileFor(String key) {
		File dir = new File(App.get().getFilesDir(), "objects");
		dir.mkdirs();
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public boolean putObjectToFile(String key, Serializable object) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)))) {
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			L.e(TAG, "Could not write " + key, e);
			return false;
		}
	}

	/** The object kept under the key, or null when there is none. */
	public Object getObjectFromFile(String key) {
		File file = fileFor(key);
		if (!file.exists()) return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			L.e(TAG, "Could not read " + key, e);
			return null;
		}
	}
}

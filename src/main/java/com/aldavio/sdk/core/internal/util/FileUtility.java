package com.aldavio.sdk.core.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {
	/** The file's text as UTF-8, or null when it can't be read. */
	public static String readFileAsString(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			copy(in, text);
			return text.toString("UTF-8");
		} catch (IOException e) {
			Log.d("FileUtility", "Can't read " + path, e);
			return null;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}

	/** A worker thread that does not keep the process alive (the SDK's downloads and requests). */
	public static Thread daemonThread(Runnable task) {
		Thread thread = new Thread(task, "aldavio-sdk");
		thread.setDaemon(true);
		return thread;
	}
}

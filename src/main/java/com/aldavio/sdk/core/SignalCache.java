/*
 * Downloads a card's zip on one background thread, unpacks it into a directory beside it, and
 * reports the outcome to a callback on the main thread. getCacheFile returns the zip at once when
 * cacheFileExists finds both the zip and the unpacked index.html. Otherwise it queues a download
 * job and returns null. The single-thread executor runs jobs one after another.
 */
package com.aldavio.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The cards' zips: each is downloaded once into the app's cache and unpacked next to it
 * (x.zip into the directory x).
 */
public class SignalCache {
	public interface CacheCallback {
		void onFileAvailable(String identifier, File file);

		void onFileFailed(String identifier, String path, Exception e);
	}

	private static final SignalCache INSTANCE = new SignalCache();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(FileUtility::daemonThread);

	public static SignalCache get() {
		return INSTANCE;
	}

	/**
	 * The url's zip when it is cached and unpacked; else null, and the download and unpacking
	 * start, then the callback hears of them on the main thread.
	 */
	public File getCacheFile(final String url, final CacheCallback callback) {
		final File zip = zipFile(url);
		if (cacheFileExists(url))
			return zip;
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				// Checked again on the worker because an earlier queued job for the same url may
				// already have filled the cache.
				if (!cacheFileExists(url))
					download(url, zip);
				main.post(() -> callback.onFileAvailable(url, zip));
			} catch (IOException e) {
				main.post(() -> callback.onFileFailed(url, zip.getAbsolutePath(), e));
			}
		});
		return null;
	}

	public boolean cacheFileExists(String url) {
		File zip = zipFile(url);
		return zip.isFile() && new File(getCacheArchivePath(zip.getAbsolutePath()), "index.html").isFile();
	}

	public String getCacheArchivePath(String zipFileAbsolutePath) {
		// Removes the last four characters, so /cache/signal/1a2b.zip becomes /cache/signal/1a2b.
		// The path must end in .zip.
		return zipFileAbsolutePath.substring(0, zipFileAbsolutePath.length() - ".zip".length());
	}

	private File zipFile(String url) {
		File dir = new File(SignalInternal.getInternal().getContext().getCacheDir(), "signal");
		// The file is named after the url's hashCode in hex, under cacheDir/signal, so the same
		// url maps to the same file on every call. This needs start to have set the context.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".zip");
	}

	private void download(String url, File zip) throws IOException {
		File dir = new File(getCacheArchivePath(zip.getAbsolutePath()));
		// Data lands in a .part file first. The real zip name appears only after unpacking
		// succeeds, and cacheFileExists relies on that.
		File partial = new File(zip.getPath() + ".part");
		dir.mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails the job, and the callback receives onFileFailed.
			if (connection.getResponseCode() != 200)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				FileUtility.copy(in, out);
			}
		} finally {
			connection.disconnect();
		}
		// The trailing separator stops a sibling such as 1a2bX from passing the prefix test for
		// 1a2b.
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(partial))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File out = new File(dir, entry.getName());
				// Canonical paths resolve .. segments, so an entry like ../x falls outside root
				// and stops the unpacking with an IOException.
				if (!out.getCanonicalPath().startsWith(root))
					throw new IOException("Entry outside the archive: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// An entry may arrive before its directory entry, so its parent directories are
				// created here.
				out.getParentFile().mkdirs();
				try (OutputStream file = new FileOutputStream(out)) {
					FileUtility.copy(in, file);
				}
			}
		}
		// If the rename fails, the zip name never appears, and the next request downloads again.
		if (!partial.renameTo(zip))
			throw new IOException("Can't keep " + zip);
	}
}

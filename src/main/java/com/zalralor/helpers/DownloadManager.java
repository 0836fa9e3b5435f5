package com.zalralor.helpers;

import com.zalralor.dataaccess.ImageAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

/**
 * Downloads kept on disk: images into the image cache (where DataAccess.isOnDisk finds them) and
 * PDF files for printing.
 */
@Singleton
public class DownloadManager {
	@Inject
	public DownloadManager() {
	}

	/** Fetches the image into the image cache; throws when it can't. An empty URL names no image to store. */
	public void loadImage(String url) throws IOException {
		if (Utils.isEmpty(url)) return;
		if (ImageAccess.getImagePath(url) == null) throw new IOException("Image not loaded: " + url);
	}

	private static File pdfFile(String url) {
		File dir = new File(App.get().getCacheDir(), "pdf");
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + ".pdf");
	}

	/** The PDF at the URL, downloaded into the cache. */
	public Observable<File> getPdfFile(final String url) {
		return Observable.fromCallable(() -> {
			File file = pdfFile(url);
			byte[] bytes = HttpClient.get().getBinary(url);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(bytes);
			}
			return file;
		});
	}

	public void deletePdfFile(String url) {
		pdfFile(url).delete();
	}
}

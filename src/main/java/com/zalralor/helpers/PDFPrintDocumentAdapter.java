/*
 * Lets the Android print framework print an existing PDF by copying it byte for byte. onLayout
 * reports one document under the given name with no page count, and onWrite streams the file at
 * path into the descriptor the framework supplies.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file: the file is written to the print job as it is.
 */
public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {
	private final String name;
	private final String path;

	public PDFPrintDocumentAdapter(Context context, String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
			LayoutResultCallback callback, Bundle extras) {
		if (cancel.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		// Passing true reports the layout as changed on every call.
		callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
			WriteResultCallback callback) {
		try (InputStream in = new FileInputStream(path);
				OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buffer = new byte[8192];
			// The pages argument is not read: the whole file is written and reported as ALL_PAGES.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
		} catch (IOException e) {
			// Any open, read or write failure ends here with the exception's message, which may be
			// null.
			callback.onWriteFailed(e.getMessage());
		}
	}
}

/*
 * Builds and sends a multipart/form-data POST by hand over an HttpURLConnection from HttpClient.
 * The constructor only stores its arguments, and upload does all the work on the calling thread.
 * The body is streamed in order: one text part per parameter, then the file part copied from the
 * content resolver, then the closing delimiter.
 */
package com.zalralor.helpers;

import android.net.Uri;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A multipart/form-data POST: each parameter as a text part and a picture (read through the
 * content resolver) as a file part under the field name given.
 */
public class MultipartPostRequest {
	public enum ReturnCode { uploadedSuccessfully, uploadFailed }

	private static final String BOUNDARY = "----multipart-7MA4YWxkTrZu0gW";
	private final String url;
	private final List<? extends NameValuePair> params;
	private final Uri file;
	private final String fileField;

	public MultipartPostRequest(String url, List<? extends NameValuePair> params, Uri file, String fileField) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.fileField = fileField;
	}

	/** Blocking: uploadedSuccessfully when the server answers 200. */
	public ReturnCode upload() {
		// The picture is opened before the connection, so an unreadable URI fails without any
		// network call, and the stream is closed whatever the outcome.
		try (InputStream picture = App.get().getContentResolver().openInputStream(file)) {
			HttpURLConnection connection = HttpClient.get().makeUrlConnection(url);
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				try (OutputStream out = connection.getOutputStream()) {
					for (NameValuePair param : params) {
						write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n" + param.getValue() + "\r\n");
					}
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
							+ "\"; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
					byte[] buffer = new byte[8192];
					for (int n; (n = picture.read(buffer)) > 0; ) out.write(buffer, 0, n);
					// The leading CRLF ends the file bytes, and the delimiter with trailing dashes
					// closes the whole body.
					write(out, "\r\n--" + BOUNDARY + "--\r\n");
				}
				// Only status 200 maps to uploadedSuccessfully, and any other status counts as
				// uploadFailed. The output stream is already closed here, so the body is complete
				// when the status is read.
				return connection.getResponseCode() == 200 ? ReturnCode.uploadedSuccessfully : ReturnCode.uploadFailed;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			L.e("MultipartPostRequest", "upload failed: " + url, e);
			return ReturnCode.uploadFailed;
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}

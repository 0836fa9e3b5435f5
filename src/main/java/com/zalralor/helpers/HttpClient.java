/*
 * Singleton wrapper over HttpURLConnection: makeUrlConnection opens a connection with the current
 * timeout, and getBinary reads a GET body and throws on failure. The string methods build on
 * getBinary or post a form, and they turn failures into an empty string. Every request disconnects
 * its connection when done.
 */
package com.zalralor.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP on HttpURLConnection: feeds, images and the backend's calls.
 */
public class HttpClient {
	public static final String TAG = HttpClient.class.getName();
	private static HttpClient instance;
	/**
	 * Volatile so that a change made on one thread is seen by the next makeUrlConnection on
	 * another; connections already made keep their timeouts.
	 */
	private volatile int timeout = 30000;

	public static synchronized HttpClient get() {
		if (instance == null) instance = new HttpClient();
		return instance;
	}

	/** The connect and read timeout of the requests that follow, in milliseconds. */
	public void setTimeout(int ms) {
		timeout = ms;
	}

	public HttpURLConnection makeUrlConnection(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			return connection;
		} catch (IOException e) { // a malformed URL: nothing is opened yet
			throw new UncheckedIOException(e);
		}
	}

	/** The body of a GET; throws on a failed answer. */
	public byte[] getBinary(String url) throws IOException {
		HttpURLConnection connection;
		try {
			connection = makeUrlConnection(url);
		} catch (UncheckedIOException e) {
			// Turns the wrapped malformed-URL error back into a checked IOException, so callers
			// handle one exception type.
			throw e.getCause();
		}
		try {
			// getResponseCode performs the request; any status outside 200–299, e.g. 304 or 404,
			// is reported as an IOException.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	public Bitmap getImageBitmap(URL url) throws IOException {
		byte[] bytes = getBinary(url.toString());
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The body of a GET as text, or "" when it fails. */
	public String makeHttpGetRequestGetString(String url) {
		try {
			return new String(getBinary(url), "UTF-8");
		} catch (IOException e) {
			L.e(TAG, "GET failed: " + url, e);
			return "";
		}
	}

	/** Posts the parameters as a form; the answer's body, or "" when it fails. */
	public String postRequest(String url, List<? extends NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Each name and value is URL-encoded and the pairs are joined by '&', with a null
			// value sent as empty: ("q", "a b") and ("n", null) give "q=a+b&n=".
			for (NameValuePair pair : params) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = makeUrlConnection(url);
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				// For an error status such as 404 or 500, getInputStream throws, so the catch
				// below returns "".
				return new String(read(connection.getInputStream()), "UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException | UncheckedIOException e) {
			L.e(TAG, "POST failed: " + url, e);
			return "";
		}
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

/*
 * Wraps one blocking HttpURLConnection exchange. The constructor fixes the URL, method and
 * optional JSON body, setHeader adds headers, and execute sends everything and returns the status
 * code with the response text. Error responses are read instead of thrown, so callers decide by
 * the code. On Android, execute has to run off the main thread.
 */
package com.aldavio.sdk.core.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.aldavio.sdk.core.internal.util.FileUtility;

import org.json.JSONObject;

/**
 * One request to the SDK's server; the body (a JSON object) is sent with every method but GET.
 */
public class HttpRequest {
	public enum HttpRequestMethod {
		GET, POST
	}

	public static class HttpResponse {
		private final int mCode;
		private final String mText;

		public HttpResponse(int code, String text) {
			mCode = code;
			mText = text;
		}

		public int getResponseCode() {
			return mCode;
		}

		public String getResponseText() {
			return mText;
		}
	}

	private final String mUrl;
	private final HttpRequestMethod mMethod;
	private final JSONObject mBody;
	/**
	 * Insertion order is kept, and setting a name again replaces its value.
	 */
	private final Map<String, String> mHeaders = new LinkedHashMap<>();

	public HttpRequest(String url, HttpRequestMethod method, JSONObject body) {
		mUrl = url;
		mMethod = method;
		mBody = body;
	}

	public void setHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/** Sends the request on the calling thread. */
	public HttpResponse execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			// 15 s to connect and 15 s per read. A timeout surfaces as an IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(mMethod.name());
			for (Map.Entry<String, String> header : mHeaders.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			// GET never carries a body, and a POST with a null body sends none either.
			if (mMethod != HttpRequestMethod.GET && mBody != null) {
				connection.setDoOutput(true);
				// Set after the custom headers, so it overrides any Content-Type passed to
				// setHeader.
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			// Codes of 400 and above are read from the error stream, because getInputStream throws
			// for them.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// getErrorStream can return null when the server sent no body, and the text is then
			// empty.
			if (in != null) {
				try (InputStream body = in) {
					FileUtility.copy(body, text);
				}
			}
			return new HttpResponse(code, text.toString("UTF-8"));
		} finally {
			// Runs whether reading succeeded or threw.
			connection.disconnect();
		}
	}
}

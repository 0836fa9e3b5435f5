package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;
import android.os.Handler;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A request to the SDK's server: sent off the main thread; a 2xx answer goes to
 * handleSuccessfulResponse, any other to handleFailedResponse (both on that thread); what they
 * throw becomes a failed result; the result reaches the listener on the main thread.
 */
public abstract class HTTPTask {
	private static final String TAG = "HTTPTask";
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(FileUtility::daemonThread);

	private final int mTaskId;
	private final HTTPTaskListener mListener;
	private final Handler mHandler;

	public HTTPTask(Context context, int taskId, HTTPTaskListener listener) {
		mTaskId = taskId;
		mListener = listener;
		mHandler = new Handler(context.getMainLooper());
	}

	public int getTaskId() {
		return mTaskId;
	}

	public abstract TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) throws Exception;

	public abstract TaskResult handleFailedResponse(HttpRequest.HttpResponse response) throws Exception;

	/** A request to the path on the SDK's base URL, carrying the device's token once it has one. */
	protected HttpRequest createRequest(Context context, String path, HttpRequest.HttpRequestMethod method, JSONObject body) {
		SignalInternal internal = SignalInternal.getInternal();
		HttpRequest request = new HttpRequest(internal.getBaseUrl() + path, method, body);
		String token = internal.getPreferences().getString(Constants.PREF_DEVICE_TOKEN, null);
		if (token != null)
			request.setHeader("Authorization", "Bearer " + token);
		return request;
	}

	protected void execute(final HttpRequest request) {
		EXECUTOR.execute(() -> {
			TaskResult result;
			try {
				HttpRequest.HttpResponse response = request.execute();
				int code = response.getResponseCode();
				result = code >= 200 && code < 300 ? handleSuccessfulResponse(response) : handleFailedResponse(response);
			} catch (Exception e) {
				Log.d(TAG, "Task " + mTaskId + " failed", e);
				result = createTaskResultFailed(String.valueOf(e), e);
			}
			final TaskResult done = result;
			mHandler.post(() -> {
				if (mListener != null)
					mListener.taskCompleted(done);
			});
		});
	}

	protected TaskResult createTaskResultFailed(String message, Exception e) {
		return new TaskResult(this, TaskResult.STATUS_FAILED, message, e);
	}
}

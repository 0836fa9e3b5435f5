/*
 * Runs device registration as an HTTPTask. The constructor sends a POST to /register with an empty
 * JSON body right away. The token in a 2xx reply is saved to preferences, where createRequest adds
 * it to later requests.
 */
package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest;

import org.json.JSONObject;

/**
 * Registers the device (POST /register) and keeps the token the server gives it, which
 * later requests carry.
 */
public class RegisterTask extends HTTPTask {
	public RegisterTask(Context context, HTTPTaskListener listener) {
		super(context, Constants.TASK_REGISTER, listener);
		execute(createRequest(context, "/register", HttpRequest.HttpRequestMethod.POST, new JSONObject()));
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) throws Exception {
		// A reply without a token key throws JSONException, and HTTPTask turns that into a failed
		// result.
		String token = new JSONObject(response.getResponseText()).getString("token");
		SignalInternal.getInternal().getPreferences().edit().putString(Constants.PREF_DEVICE_TOKEN, token).commit();
		// The token also becomes the result's data.
		return new TaskResult(this, TaskResult.STATUS_SUCCESS, "", token);
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response) {
		// The server's body becomes the failure message, and no exception is attached.
		return createTaskResultFailed(response.getResponseText(), null);
	}
}

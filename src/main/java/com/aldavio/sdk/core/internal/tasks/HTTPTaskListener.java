package com.aldavio.sdk.core.internal.tasks;

/** Told, on the main thread, how an HTTPTask ended. */
public interface HTTPTaskListener {
	void taskCompleted(TaskResult result);
}

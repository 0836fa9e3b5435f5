package com.aldavio.sdk.core.internal.tasks;

/** How an HTTPTask ended: status 1 is success, 0 failure; data is what the task parsed. */
public class TaskResult {
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESS = 1;

	public final HTTPTask task;
	public final int status;
	public final String message;
	public final Object data;

	public TaskResult(HTTPTask task, int status, String message, Object data) {
		this.task = task;
		this.status = status;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	@Override
	public String toString() {
		return "TaskResult(" + task.getTaskId() + ", " + status + ", " + message + ")";
	}
}

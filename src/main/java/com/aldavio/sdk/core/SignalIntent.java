package com.aldavio.sdk.core;

import android.content.Context;
import android.content.Intent;

/** An intent for one of the SDK's screens. */
public class SignalIntent extends Intent {
	public SignalIntent(Context context, Class<?> cls) {
		super(context, cls);
	}
}

package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread.
 */
public class MoroToast {
	public static void makeText(int stringRes, int duration) {
		makeText(App.get().getString(stringRes), duration);
	}

	/** The third argument is not read: the toast shows as the two-argument form's. */
	public static void makeText(int stringRes, int duration, int unused) {
		makeText(stringRes, duration);
	}

	public static void makeText(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.get(), text, duration).show();
			}
		});
	}
}

package com.kevin.health.pedometer.ImTalk.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DemoUtil {
	/**
	 * Bound to the main looper when the class loads, so posting works from any thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Shows a toast from any thread: it is posted to the main thread. */
	public static void showToast(final String text, final Context context) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Whether external storage is there to keep recordings on. */
	public static boolean isExitsSdcard() {
		// Storage mounted read-only counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

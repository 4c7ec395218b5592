/*
 * Wraps android.util.Log so every line goes out under the one tag "IMCloud". The caller's tag is
 * put in front of the message with a space between them; for example, debug("Net", "up") logs "Net
 * up".
 */
package com.tencent.android.talk.log;

import android.util.Log;

public class Logger {
	private static final String TAG = "IMCloud";

	public static void verbose(String tag, String msg) {
		Log.v(TAG, tag + " " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(TAG, tag + " " + msg);
	}

	public static void debug(String tag, String msg, Throwable e) {
		Log.d(TAG, tag + " " + msg, e);
	}

	public static void info(String tag, String msg) {
		Log.i(TAG, tag + " " + msg);
	}

	public static void info(String tag, String msg, Throwable e) {
		Log.i(TAG, tag + " " + msg, e);
	}

	public static void warn(String tag, String msg) {
		Log.w(TAG, tag + " " + msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(TAG, tag + " " + msg, e);
	}
}

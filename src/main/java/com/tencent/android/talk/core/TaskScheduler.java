package com.tencent.android.talk.core;

import android.os.Handler;
import android.os.Looper;

/** Runs the client's tasks and callbacks on the main thread, now or after a delay. */
public class TaskScheduler {
	private static TaskScheduler instance;
	/**
	 * Bound to the main looper, so every task runs on the main thread, whichever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public void execute(Runnable task) {
		handler.post(task);
	}

	public void schedule(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}

	public void cancel(Runnable task) {
		// Removes only pending runs of this same Runnable object. A run already in progress goes
		// on.
		handler.removeCallbacks(task);
	}
}

/*
 * Delivers a stored result to a callback's onSuccess when run, always passing 0 as the second
 * argument.
 */
package com.tencent.android.talk;

class SuccessCallbackTask implements Runnable {
	private final IMCloudCallback callback;
	private final Object obj;

	SuccessCallbackTask(IMCloudCallback callback, Object obj) {
		this.callback = callback;
		this.obj = obj;
	}

	@Override
	public void run() {
		callback.onSuccess(obj, 0);
	}
}

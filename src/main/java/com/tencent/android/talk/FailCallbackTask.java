/*
 * Delivers one failure to a callback when run. The text is built from the code, so 404 reads
 * "server error 404".
 */
package com.tencent.android.talk;

class FailCallbackTask implements Runnable {
	private final IMCloudCallback callback;
	private final Object obj;
	private final int errorCode;

	FailCallbackTask(IMCloudCallback callback, Object obj, int errorCode) {
		this.callback = callback;
		this.obj = obj;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		callback.onFail(obj, errorCode, "server error " + errorCode);
	}
}

package com.tencent.android.talk;

/** Answers one call of IMCloudManager, on the main thread. */
public interface IMCloudCallback {
	void onSuccess(Object obj, int flag);

	/**
	 * obj may be null on failure.
	 */
	void onFail(Object obj, int errCode, String errStr);
}

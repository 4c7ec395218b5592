package com.tencent.android.talk;

import android.content.Context;

/** A call the server did not answer in time fails with ERRORCODE_TIMEOUT. */
class CallBackTimeoutTask implements Runnable {
	private final Context context;
	private final Long messageId;

	CallBackTimeoutTask(Context context, Long messageId) {
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	public void run() {
		IMCloudManager.removeSendMsgQue(messageId);
		IMCloudManager.localSendMsgs.remove(messageId);
		IMCloudCallback callback = IMCloudManager.getCallBacks(messageId);
		if (callback != null) {
			callback.onFail(null, IMCloudManager.ERRORCODE_TIMEOUT, "timeout");
		}
	}
}

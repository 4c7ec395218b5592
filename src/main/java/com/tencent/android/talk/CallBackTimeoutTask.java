package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

/** A call the server did not answer in time fails with ERRORCODE_TIMEOUT; a message is kept as failed. */
class CallBackTimeoutTask implements Runnable {
	private final Context context;
	private final Long messageId;

	CallBackTimeoutTask(Context context, Long messageId) {
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	public void run() {
		// Removed from both send lists before the callback runs.
		IMCloudManager.removeSendMsgQue(messageId);
		Object sent = IMCloudManager.localSendMsgs.remove(messageId);
		// Only a pending publish becomes a stored failed message. Any other call reports null.
		IMMessage failed = sent instanceof MqttPublish ? IMCloudManager.saveFailedMessage(context, (MqttPublish) sent) : null;
		IMCloudCallback callback = IMCloudManager.getCallBacks(messageId);
		if (callback != null) {
			callback.onFail(failed, IMCloudManager.ERRORCODE_TIMEOUT, "timeout");
		}
	}
}

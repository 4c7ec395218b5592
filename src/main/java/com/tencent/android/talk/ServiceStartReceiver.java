package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.service.util.StringUtil;
import com.tencent.android.talk.storage.LastMsgIdStore;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

/**
 * The connection is up: send what waited for it. A connection that comes back is new to the
 * server, so the logged-in user is resumed first, as IMCloudManager.start does.
 */
class ServiceStartReceiver extends BroadcastReceiver {
	private final Context appContext;
	/**
	 * False until the first SERVICE_START, so the first connection sends no resume.
	 */
	private boolean connectedBefore;

	ServiceStartReceiver(Context context) {
		appContext = context.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared first, so a later send may start the connection again. The pending timeout is
		// dropped since it has nothing left to reset.
		IMCloudManager.serviceStarting = false;
		if (IMCloudManager.startTimeoutTask != null) {
			com.tencent.android.talk.core.TaskScheduler.getInstance().cancel(IMCloudManager.startTimeoutTask);
		}
		String userId = IMCloudManager.getLocalUseId(appContext);
		if (connectedBefore && !StringUtil.isEmpty(userId)) {
			long maxMsgId = LastMsgIdStore.getInstance(appContext).getMaxMsgId(appContext, userId);
			// An id of -1 means none is stored, and the resume then asks from 0.
			IMCloudManager.sendMQTTMsg(appContext, new MqttPubAck(userId, MqttWireMessage.getNextMessageId(),
					AppInfo.getAppId(appContext), maxMsgId == -1 ? 0 : maxMsgId, MqttPubAck.ACK_RESUME, (byte) 0));
		}
		connectedBefore = true;
		IMCloudManager.sendQueMsgs(appContext);
	}
}

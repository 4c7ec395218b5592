/*
 * Splits the connection's broadcasts into incoming pushes and replies to the client's own calls.
 * For a push, onMessage first acknowledges it. It then drops it if its id is not newer than the
 * user's highest stored id. Otherwise it builds a typed message from the payload, saves it, raises
 * the stored maximum and rebroadcasts it within this package.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.storage.LastMsgIdStore;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

/**
 * Takes what the connection broadcasts: answers to the client's calls go to handleCallBackMsg;
 * an incoming message is stored once, acknowledged, and handed to the app as ACTION_NEW_MESSAGE
 * with the IMMessage in "im_message".
 */
public class IMCloudCallBackReceiver extends BroadcastReceiver {
	public static final String ACTION_NEW_MESSAGE = "com.tencent.android.talk.action.IM_NEW_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Object extra = intent.getSerializableExtra("msg");
		if (!(extra instanceof MqttWireMessage)) {
			return;
		}
		// Only a push action that carries a publish is treated as a new message; anything else
		// goes to the reply handler.
		if (intent.getAction().endsWith(".IM_PUSH_MESSAGE") && extra instanceof MqttPublish) {
			onMessage(context, (MqttPublish) extra);
		} else {
			IMCloudManager.handleCallBackMsg(context, (MqttWireMessage) extra);
		}
	}

	private void onMessage(Context context, MqttPublish publish) {
		String userId = IMCloudManager.getLocalUseId(context);
		long msgId = publish.getMessageId();
		// The ack goes out before the duplicate check, so a redelivered message is acknowledged
		// again without being stored twice.
		IMCloudManager.msgAck(context, userId, msgId, publish.appId, MqttPubAck.ACK_RECEIVED, publish.msgTime);
		if (msgId <= LastMsgIdStore.getInstance(context).getMaxMsgId(context, userId)) {
			Logger.info("IMCloudCallBackReceiver", "already have message " + msgId);
			return;
		}
		String payload;
		try {
			payload = new String(publish.getPayloadBytes(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return;
		}
		IMMessage msg = new IMMessage(0, msgId, msgId, publish.useId, publish.topicName, payload, publish.msgTime, 0,
				publish.type, publish.contextType);
		// For media, the payload is the URL, and content becomes a label that lists can show.
		if (publish.contextType == 1) {
			msg.content = "图片";
			msg = new ImageMessage(msg, "", payload, payload, payload);
		} else if (publish.contextType == 2) {
			msg.content = "语音";
			msg = new VoiceMessage(msg, payload, "", publish.mediaTime);
		}
		MessageStore.saveMessage(context, msg);
		// The maximum is raised only after the save, so a save that throws leaves the message to
		// be accepted on redelivery.
		LastMsgIdStore.getInstance(context).updateMaxMsgId(context, userId, msgId);
		Intent app = new Intent(ACTION_NEW_MESSAGE);
		app.setPackage(context.getPackageName());
		app.putExtra("im_message", msg);
		context.sendBroadcast(app);
	}
}

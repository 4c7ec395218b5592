/*
 * Wraps the caller's callback around a media upload. On success it builds the sent message from
 * the server's JSON answer and the values captured at send time, stores it and passes it on. On
 * failure it passes on only the code and the text.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.net.MediaUploader;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

import org.json.JSONObject;

/** Stores a sent picture or voice message once the media server took it, then answers the caller. */
class MediaSendCallback implements IMCloudCallback {
	private final MqttPublish publish;
	private final Context context;
	private final int contentType;
	private final String localImageUrl;
	private final String toId;
	private final int msgType;
	private final int compressPercent;
	private final VoiceResult voiceResult;
	private final IMCloudCallback callback;
	private final boolean isReSend;

	MediaSendCallback(MqttPublish publish, Context context, int contentType, String localImageUrl, String toId,
			int msgType, int compressPercent, VoiceResult voiceResult, IMCloudCallback callback, boolean isReSend) {
		this.publish = publish;
		this.context = context;
		this.contentType = contentType;
		this.localImageUrl = localImageUrl;
		this.toId = toId;
		this.msgType = msgType;
		this.compressPercent = compressPercent;
		this.voiceResult = voiceResult;
		this.callback = callback;
		this.isReSend = isReSend;
	}

	@Override
	public void onSuccess(Object obj, int flag) {
		JSONObject answer = (JSONObject) obj;
		String url = answer.optString("url");
		// A resend first removes the copy stored under the old message id; this step is skipped
		// when that id is 0 or -1.
		if (isReSend && publish.getMessageId() != 0 && publish.getMessageId() != -1) {
			MessageStore.deleteMessage(context, publish.getMessageId());
		}
		// The stored message is marked sent (flag 0, type 1) with seqId -1, and takes its id and
		// time from the server's answer.
		IMMessage msg = new IMMessage(0, -1, answer.optLong("msgId"), publish.useId, toId,
				contentType == MediaUploader.CONTENT_IMAGE ? "图片" : "语音", answer.optLong("msgTime"), 1, msgType);
		if (contentType == MediaUploader.CONTENT_IMAGE) {
			ImageMessage image = new ImageMessage(msg, localImageUrl, url, url, url);
			image.compressPercent = compressPercent;
			msg = image;
		} else {
			msg = new VoiceMessage(msg, url, voiceResult.fileAbsolutePath, voiceResult.timeLen);
		}
		MessageStore.saveMessage(context, msg);
		if (callback != null) {
			callback.onSuccess(msg, 0);
		}
	}

	@Override
	public void onFail(Object obj, int errCode, String errStr) {
		if (callback != null) {
			// The original object is not passed on; the callback gets null.
			callback.onFail(null, errCode, errStr);
		}
	}
}

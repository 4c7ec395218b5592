package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chat message: to topicName (a user, or a group when type is 1) from useId. contextType is 0
 * for text, 1 for an image and 2 for voice, whose payload is the media URL and mediaTime the
 * length in seconds. The server stamps msgTime on the copies it delivers.
 */
public class MqttPublish extends MqttWireMessage {
	private static final long serialVersionUID = 1L;

	public String topicName;
	public int type;
	public String useId;
	public int appId;
	public MqttMessage message;
	public int contextType;
	public boolean isResent;
	public long msgTime;
	public int mediaTime;

	public MqttPublish(String topicName, int type, String useId, int appId, MqttMessage message) {
		// A text message that is not a resend; msgTime and mediaTime stay 0.
		this(topicName, type, useId, appId, message, 0, false);
	}

	public MqttPublish(String topicName, int type, String useId, int appId, MqttMessage message, int contextType,
			boolean isResent) {
		super(MESSAGE_TYPE_PUBLISH);
		this.topicName = topicName;
		this.type = type;
		this.useId = useId;
		this.appId = appId;
		this.message = message;
		this.contextType = contextType;
		this.isResent = isResent;
	}

	/**
	 * Reads in the same field order as writeFields. The payload is length-prefixed, and readFully
	 * throws EOFException when the packet holds fewer bytes than that length.
	 */
	MqttPublish(DataInputStream in) throws IOException {
		super(MESSAGE_TYPE_PUBLISH);
		topicName = readString(in);
		type = in.readInt();
		useId = readString(in);
		appId = in.readInt();
		contextType = in.readInt();
		isResent = in.readBoolean();
		msgTime = in.readLong();
		mediaTime = in.readInt();
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		message = new MqttMessage(payload);
	}

	public byte[] getPayloadBytes() {
		return message.getPayload();
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, topicName);
		out.writeInt(type);
		writeString(out, useId);
		out.writeInt(appId);
		out.writeInt(contextType);
		out.writeBoolean(isResent);
		out.writeLong(msgTime);
		out.writeInt(mediaTime);
		// message must be set before sending. Its payload length goes first so the reader knows
		// how many bytes follow.
		out.writeInt(message.getPayload().length);
		out.write(message.getPayload());
	}
}

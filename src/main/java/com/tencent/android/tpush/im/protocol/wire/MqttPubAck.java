package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Acknowledges a publish. From the server: the message id of the client's publish and the server
 * time it was taken (msgTime). From the client: receipt of the message seqId (ackType 1), or, with
 * ackType 3, that userId is back with every message after msgTime read.
 */
public class MqttPubAck extends MqttAck {
	private static final long serialVersionUID = 1L;
	public static final int ACK_RECEIVED = 1;
	public static final int ACK_RESUME = 3;

	public String userId;
	public int appId;
	public long msgTime;
	public int ackType;

	public MqttPubAck(String userId, long seqId, int appId, long msgTime, int ackType, byte returnCode) {
		super(MESSAGE_TYPE_PUBACK, returnCode);
		this.userId = userId;
		this.appId = appId;
		this.msgTime = msgTime;
		this.ackType = ackType;
		// The seqId travels as the packet's message id, which is written ahead of every field.
		setMessageId(seqId);
	}

	/**
	 * Reads back what writeFields wrote: first the MqttAck part through super, then userId, appId,
	 * msgTime and ackType in that order.
	 */
	MqttPubAck(DataInputStream in) throws IOException {
		super(MESSAGE_TYPE_PUBACK, in);
		userId = readString(in);
		appId = in.readInt();
		msgTime = in.readLong();
		ackType = in.readInt();
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, userId);
		out.writeInt(appId);
		out.writeLong(msgTime);
		out.writeInt(ackType);
	}
}

/*
 * Carries a login request: appId, then topics[0] as a flagged string, then qos. Only the first
 * topic is written, and decoding always rebuilds a one-element array.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Login: topics[0] is "ticket;userId". */
public class MqttSetUserId extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public String[] topics;
	public int appId;
	public int qos;

	public MqttSetUserId(int appId, String topic, int qos) {
		super(MESSAGE_TYPE_SETUSERID);
		this.appId = appId;
		this.topics = new String[] { topic };
		this.qos = qos;
	}

	MqttSetUserId(DataInputStream in) throws IOException {
		// Java evaluates arguments left to right, so appId, topic and qos are read in the same
		// order writeFields writes them.
		this(in.readInt(), readString(in), in.readInt());
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(appId);
		writeString(out, topics[0]);
		out.writeInt(qos);
	}
}

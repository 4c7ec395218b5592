/*
 * A wire message of type MESSAGE_TYPE_ADDGROUP that carries an app id, a group id and a qos.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MqttAddGroup extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public int appId;
	public String groupId;
	public int qos;

	public MqttAddGroup(int appId, String groupId, int qos) {
		super(MESSAGE_TYPE_ADDGROUP);
		this.appId = appId;
		this.groupId = groupId;
		this.qos = qos;
	}

	/**
	 * Fields are read in the order writeFields writes them, int appId, string groupId, int qos, so
	 * changing one side requires changing the other.
	 */
	MqttAddGroup(DataInputStream in) throws IOException {
		this(in.readInt(), readString(in), in.readInt());
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(appId);
		writeString(out, groupId);
		out.writeInt(qos);
	}
}

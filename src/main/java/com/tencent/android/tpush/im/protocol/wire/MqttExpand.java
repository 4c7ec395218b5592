/*
 * Carries an extension request. writeFields puts the command byte first, then content as a flagged
 * string, then appId. When decoding, createWireMessage reads that command byte first and hands it
 * to the stream constructor.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An extension request; command 1 registers the app with the JSON in content. */
public class MqttExpand extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public static final byte COMMAND_REGISTER = 1;

	public byte command;
	public String content;
	public int appId;

	public MqttExpand(String content, int appId, byte command) {
		super(MESSAGE_TYPE_EXPAND);
		this.content = content;
		this.appId = appId;
		this.command = command;
	}

	MqttExpand(byte command, DataInputStream in) throws IOException {
		// Java evaluates arguments left to right, so content is read before appId, in the same
		// order writeFields writes them.
		this(readString(in), in.readInt(), command);
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeByte(command);
		writeString(out, content);
		out.writeInt(appId);
	}
}

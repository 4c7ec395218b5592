/*
 * Carries the answer to an extension request. command starts at 2 and no constructor changes it.
 * The stream constructor reads only resultJson because createWireMessage has already read the
 * command byte and used it to pick this class.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The answer to an extension request; command 2 answers a register with resultJson. */
public class MqttExpandAck extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public static final byte COMMAND_REGISTER_ACK = 2;

	public byte command = COMMAND_REGISTER_ACK;
	public String resultJson;

	public MqttExpandAck(String resultJson) {
		super(MESSAGE_TYPE_EXPAND);
		this.resultJson = resultJson;
	}

	MqttExpandAck(DataInputStream in) throws IOException {
		this(readString(in));
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeByte(command);
		writeString(out, resultJson);
	}
}

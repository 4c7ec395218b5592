package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The server's answer to a request with the same message id; returnCode 0 is success. */
public class MqttAck extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public int returnCode;

	public MqttAck(byte type, int returnCode) {
		super(type);
		this.returnCode = returnCode;
	}

	MqttAck(byte type, DataInputStream in) throws IOException {
		super(type);
		// Reads only the return code, since the type comes from the caller. writeFields writes it
		// back as the same four-byte int.
		returnCode = in.readInt();
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(returnCode);
	}
}

package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.ExceptionHelper;
import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MqttInputStream extends InputStream {
	private DataInputStream in;

	public MqttInputStream(InputStream in) {
		this.in = new DataInputStream(in);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	public MqttWireMessage readMqttWireMessage() throws Exception,
			MqttException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		// Read the byte containing the message type
		byte first = in.readByte();
		// Type is the upper four bits of the first byte; after masking it is 0..15, so only 0 is
		// rejected.
		byte type = (byte) ((first >>> 4) & 0x0F);
		if (type <= 0 || type > 15) {
			// Invalid type value read
			throw ExceptionHelper
					.createMqttException(32108);
		}

		// Read MQTT remaining length
		long remainingLength = MqttWireMessage.readMBI(in).getValue();

		// Write header details to output
		buf.write(first);
		// The length is re-encoded so the buffered packet holds the full fixed header for
		// createWireMessage.
		buf.write(MqttWireMessage.encodeMBI(remainingLength));

		// Read the bytes into the buffer as they arrive
		long remaining = remainingLength;
		// Chunk is capped at 8192 bytes; a zero remaining length gives an empty chunk and skips
		// the loop.
		byte[] chunk = new byte[(int) Math.min(remaining, 8192L)];
		while (remaining > 0) {
			int count = (int) Math.min(remaining, chunk.length);
			// Blocks until count bytes arrive, or throws EOFException if the stream ends first.
			in.readFully(chunk, 0, count);
			buf.write(chunk, 0, count);
			remaining -= count;
		}

		// Create output packet
		byte[] packet = buf.toByteArray();

		// Finally create a MqttWireMessage holding the packet
		MqttWireMessage msg = MqttWireMessage.createWireMessage(packet);
		return msg;
	}
}

/*
 * Encodes and decodes every packet type of the protocol. getSendByte writes the message id and
 * then the subclass's writeFields into a buffer. Only after that does it write the type byte and
 * the buffer's length, so the length is known. createWireMessage reverses this: it reads the type,
 * skips past the length, reads the id and picks the subclass by type. Each subclass's stream
 * constructor must therefore read exactly what its writeFields writes, in the same order.
 * readString and writeString give a string a boolean flag so that null can travel.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.ExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * One packet of the IM protocol: a byte whose high four bits give the type, the length of the rest
 * as a multi-byte integer (seven bits a byte, the high bit set on every byte but the last), then
 * the message id (8 bytes) and the fields of the type.
 */
public abstract class MqttWireMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final byte MESSAGE_TYPE_PUBLISH = 3;
	public static final byte MESSAGE_TYPE_PUBACK = 4;
	public static final byte MESSAGE_TYPE_ADDGROUP = 6;
	public static final byte MESSAGE_TYPE_ADDGROUPACK = 7;
	public static final byte MESSAGE_TYPE_SETUSERID = 8;
	public static final byte MESSAGE_TYPE_SETUSERIDACK = 9;
	public static final byte MESSAGE_TYPE_UNSETUSERID = 10;
	public static final byte MESSAGE_TYPE_UNSETUSERIDACK = 11;
	public static final byte MESSAGE_TYPE_EXPAND = 15;

	/**
	 * The counter is seeded with the wall-clock time when the class loads, so ids from different
	 * runs are unlikely to start at the same value.
	 */
	private static long nextMessageId = System.currentTimeMillis();

	private final byte type;
	private long messageId;

	protected MqttWireMessage(byte type) {
		this.type = type;
	}

	/**
	 * Because the method is synchronized, two threads never get the same id. The first call
	 * returns the seed plus 1.
	 */
	public static synchronized long getNextMessageId() {
		return ++nextMessageId;
	}

	public byte getType() {
		return type;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/** The fields after the message id. */
	protected abstract void writeFields(DataOutputStream out) throws IOException;

	/**
	 * Example for a publish whose fields take 5 bytes: the body is 8 + 5 = 13 bytes, so the packet
	 * is 0x30, then 0x0D, then the 13 body bytes.
	 */
	public byte[] getSendByte() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeLong(messageId);
		writeFields(out);
		out.flush();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so type 15 becomes 0xF0.
		packet.write(type << 4);
		packet.write(encodeMBI(body.size()));
		body.writeTo(packet);
		return packet.toByteArray();
	}

	/**
	 * Writes the seven low bits first. For 200: 200 % 128 = 72 and 200 / 128 = 1, so it writes 72
	 * | 0x80 = 0xC8. Next, 1 % 128 = 1 and the quotient is 0, so it writes 0x01. The result is C8
	 * 01. Zero gives the single byte 00.
	 */
	public static byte[] encodeMBI(long number) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		do {
			int digit = (int) (number % 128);
			number = number / 128;
			out.write(number > 0 ? digit | 0x80 : digit);
		} while (number > 0);
		return out.toByteArray();
	}

	/**
	 * Reads at most four bytes, even if the fourth still has its continuation bit set, so the
	 * largest value is 128^4 - 1 = 268435455. For C8 01: 72 * 1 + 1 * 128 = 200, and the encoded
	 * length is 2.
	 */
	public static MultiByteInteger readMBI(DataInputStream in) throws IOException {
		long value = 0;
		int multiplier = 1;
		int count = 0;
		byte digit;
		do {
			digit = in.readByte();
			count++;
			value += (digit & 0x7F) * (long) multiplier;
			multiplier *= 128;
		} while ((digit & 0x80) != 0 && count < 4);
		return new MultiByteInteger(value, count);
	}

	/** Decodes one whole packet as MqttInputStream reads it. */
	public static MqttWireMessage createWireMessage(byte[] packet) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
		// The byte becomes a sign-extended int, and the mask keeps four bits. For 0xF0, the value
		// -16 shifted right unsigned and masked gives 15.
		byte type = (byte) ((in.readByte() >>> 4) & 0x0F);
		// The length is read only to move past it; the packet array is taken to hold exactly one
		// packet.
		readMBI(in);
		long messageId = in.readLong();
		MqttWireMessage message;
		switch (type) {
		case MESSAGE_TYPE_PUBLISH:
			message = new MqttPublish(in);
			break;
		case MESSAGE_TYPE_PUBACK:
			message = new MqttPubAck(in);
			break;
		case MESSAGE_TYPE_ADDGROUP:
			message = new MqttAddGroup(in);
			break;
		case MESSAGE_TYPE_SETUSERID:
			message = new MqttSetUserId(in);
			break;
		case MESSAGE_TYPE_UNSETUSERID:
			message = new MqttUnSetUseId(in);
			break;
		case MESSAGE_TYPE_ADDGROUPACK:
		case MESSAGE_TYPE_SETUSERIDACK:
		case MESSAGE_TYPE_UNSETUSERIDACK:
			message = new MqttAck(type, in);
			break;
		case MESSAGE_TYPE_EXPAND:
			// The command byte is consumed here. MqttExpandAck's constructor therefore does not
			// read it, and MqttExpand's constructor gets it as an argument. Command 2 decodes as
			// an ack; any other value decodes as a request.
			byte command = in.readByte();
			message = command == MqttExpandAck.COMMAND_REGISTER_ACK ? new MqttExpandAck(in) : new MqttExpand(command, in);
			break;
		default:
			// An unknown type throws here, before the message id is set.
			throw ExceptionHelper.createMqttException(32108);
		}
		// The id from the header overrides whatever the constructor set, including MqttPubAck's
		// seqId.
		message.setMessageId(messageId);
		return message;
	}

	static String readString(DataInputStream in) throws IOException {
		// writeUTF and readUTF use modified UTF-8 behind a two-byte length, so a string longer
		// than 65535 encoded bytes fails to write.
		return in.readBoolean() ? in.readUTF() : null;
	}

	static void writeString(DataOutputStream out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[type=" + type + ", id=" + messageId + "]";
	}

	/**
	 * Holds a decoded length together with the number of bytes it took on the wire.
	 */
	public static class MultiByteInteger {
		private final long value;
		private final int length;

		MultiByteInteger(long value, int length) {
			this.value = value;
			this.length = length;
		}

		public long getValue() {
			return value;
		}

		public int getEncodedLength() {
			return length;
		}
	}
}

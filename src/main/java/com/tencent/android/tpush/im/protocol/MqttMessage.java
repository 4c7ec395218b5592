/*
 * Holds the byte payload of a publish; a null payload becomes an empty array, so getPayload never
 * returns null.
 */
package com.tencent.android.tpush.im.protocol;

import java.io.Serializable;

/** The payload of a publish. */
public class MqttMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] payload;

	public MqttMessage(byte[] payload) {
		this.payload = payload == null ? new byte[0] : payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}

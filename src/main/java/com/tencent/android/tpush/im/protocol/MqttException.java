/*
 * An exception that carries a numeric reason code, which also forms its message; for example,
 * 32108 gives "MqttException 32108".
 */
package com.tencent.android.tpush.im.protocol;

public class MqttException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int reasonCode;

	public MqttException(int reasonCode) {
		super("MqttException " + reasonCode);
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}

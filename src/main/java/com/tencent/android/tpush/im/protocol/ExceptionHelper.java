package com.tencent.android.tpush.im.protocol;

public class ExceptionHelper {
	/** 32108: a packet of an unknown type. */
	public static MqttException createMqttException(int reasonCode) {
		// Keeps only the code, and the message text is built from it.
		return new MqttException(reasonCode);
	}
}

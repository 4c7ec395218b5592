package com.tencent.android.talk.core;

import android.content.Context;
import android.util.Base64;

import com.tencent.android.talk.service.ServiceManager;

public class TalkHelper {

	/** Makes the connection object, so its broadcasts have a receiver once it starts. */
	public static void initPushChannel(Context context) {
		ServiceManager.getInstance(context);
	}

	/** Starts the connection to the IM server; it broadcasts SERVICE_START once connected. */
	public static void startPushService(Context context) {
		ServiceManager.getInstance(context).start();
	}

	/** The stored form of a preference value. */
	public static String encode(Context context, String value) {
		try {
			// NO_WRAP keeps the value on one line, and decode uses the same flag. Any failure
			// gives an empty string, not an exception.
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reverses encode. Malformed input gives an empty string.
	 */
	public static String decode(Context context, String value) {
		try {
			return new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

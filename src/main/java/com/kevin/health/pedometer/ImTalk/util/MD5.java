package com.kevin.health.pedometer.ImTalk.util;

import java.security.MessageDigest;

public class MD5 {

	/** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
	public static String MD5Encode(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// OR-ing in 0x100 and then dropping the first digit pads each byte to two digits:
				// 0x0A becomes "10a", then "0a".
				hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			// Only reached if MD5 or UTF-8 were unavailable.
			throw new IllegalStateException(e);
		}
	}
}

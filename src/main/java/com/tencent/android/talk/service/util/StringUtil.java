package com.tencent.android.talk.service.util;

import java.security.MessageDigest;

public class StringUtil {

	public static boolean isEmpty(String s) {
		// Whitespace only counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** A preference key that does not show the name it stands for: its MD5 in hex. */
	public static String encodeKey(String key) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				// Masking to 0..255 gives two hex digits per byte, 32 in all.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			// Falls back to the key itself if MD5 or UTF-8 is unavailable.
			return key;
		}
	}
}

package com.tencent.teg.util;

/** Base64 with the flags of android.util.Base64, which does the work. */
public class Base64 {
	/**
	 * These have the same values as android.util.Base64, so flags pass straight through.
	 */
	public static final int DEFAULT = android.util.Base64.DEFAULT;
	public static final int NO_WRAP = android.util.Base64.NO_WRAP;

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	/**
	 * Malformed input throws IllegalArgumentException from android.util.Base64.
	 */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}

/*
 * Reads and writes strings and booleans in one private preferences file,
 * "com.tencent.android.talk", which the whole client shares. Writes use commit, so each put
 * reaches disk before it returns, blocking the calling thread while it waits.
 */
package com.tencent.android.talk.service.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.tencent.android.talk", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}
}

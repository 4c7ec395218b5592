package com.kevin.health.pedometer.ImTalk.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The logged-in user, the voice speaker setting, and a Serializable value kept per key (the
 * conversation list of each user) in the app's preferences.
 */
public class DataHelper {
	public static String USER_ID = "";
	/** Voice messages play through the speaker (true) or the earpiece. */
	public static boolean getSettingMsgSpeaker = true;

	private static final String PREFS = "im_settings";

	public static Object getSettings(Context context, String key) {
		String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
		// A key never stored gives null, just as a value that cannot be decoded does below.
		if (stored == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any decoding or class failure returns null, and callers then start afresh.
			return null;
		}
	}

	public static void putSettings(Context context, String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			// If serialising fails nothing is written, and the earlier value stays.
			e.printStackTrace();
		}
	}
}

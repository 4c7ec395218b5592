/*
 * Gives the installation a lasting id: a random UUID with its dashes removed, 32 hex characters,
 * stored in the shared preferences on the first call.
 */
package com.tencent.android.talk.device;

import android.content.Context;

import com.tencent.android.talk.service.util.PreferenceHelper;

import java.util.UUID;

public class DeviceInfo {

	/** An id of this installation, made once and kept. */
	public static synchronized String getMid(Context context) {
		String mid = PreferenceHelper.getString(context, "com.tencent.im.mid", null);
		// getMid is synchronized, so two first calls cannot each store a different id.
		if (mid == null) {
			mid = UUID.randomUUID().toString().replace("-", "");
			PreferenceHelper.putString(context, "com.tencent.im.mid", mid);
		}
		return mid;
	}
}

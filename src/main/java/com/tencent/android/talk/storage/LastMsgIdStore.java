package com.tencent.android.talk.storage;

import android.content.Context;

import com.tencent.android.talk.service.util.PreferenceHelper;

/** The newest message id received per user, so a restart asks only for what came after. */
public class LastMsgIdStore {
	private static LastMsgIdStore instance;

	public static synchronized LastMsgIdStore getInstance(Context context) {
		if (instance == null) {
			instance = new LastMsgIdStore();
		}
		return instance;
	}

	public long getMaxMsgId(Context context, String userId) {
		// Gives -1 when nothing is stored for this user.
		return Long.parseLong(PreferenceHelper.getString(context, "com.tencent.im.maxmsgid." + userId, "-1"));
	}

	public synchronized void updateMaxMsgId(Context context, String userId, long msgId) {
		// Keeps only increases, so an older id arriving late cannot move the mark back.
		// Synchronized so two updates cannot interleave their read and write.
		if (msgId > getMaxMsgId(context, userId)) {
			PreferenceHelper.putString(context, "com.tencent.im.maxmsgid." + userId, String.valueOf(msgId));
		}
	}
}

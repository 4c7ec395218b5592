package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.service.util.ServiceHelper;

/** Forgets an old IM service that was asked to stop. */
class OldServiceCleanupTask implements Runnable {
	private final Context context;

	OldServiceCleanupTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Empties the stored service info, so getServiceInfo answers an empty string afterwards.
		ServiceHelper.clearServiceInfo(context);
	}
}

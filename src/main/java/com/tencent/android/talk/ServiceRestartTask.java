package com.tencent.android.talk;

import android.content.Context;

/** Sends the queue once the connection is up, or starts it again. */
class ServiceRestartTask implements Runnable {
	private final Context context;

	ServiceRestartTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// A start already underway ends in SERVICE_START, whose receiver sends the queue.
		if (IMCloudManager.serviceStarting) {
			return;
		}
		if (com.tencent.android.talk.service.util.ServiceHelper.needStartService(context)) {
			IMCloudManager.startSerivce(context);
		} else {
			IMCloudManager.sendQueMsgs(context);
		}
	}
}

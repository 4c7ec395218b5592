package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The connection is up: send what waited for it. */
class ServiceStartReceiver extends BroadcastReceiver {
	private final Context appContext;

	ServiceStartReceiver(Context context) {
		appContext = context.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		IMCloudManager.serviceStarting = false;
		if (IMCloudManager.startTimeoutTask != null) {
			com.tencent.android.talk.core.TaskScheduler.getInstance().cancel(IMCloudManager.startTimeoutTask);
		}
		IMCloudManager.sendQueMsgs(appContext);
	}
}

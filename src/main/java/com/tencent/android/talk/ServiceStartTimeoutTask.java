package com.tencent.android.talk;

/** The connection did not come up in time: the next send tries to start it again. */
class ServiceStartTimeoutTask implements Runnable {
	@Override
	public void run() {
		// Clearing the flag lets ServiceRestartTask start the connection again.
		IMCloudManager.serviceStarting = false;
	}
}

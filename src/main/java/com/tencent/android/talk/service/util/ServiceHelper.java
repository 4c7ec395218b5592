package com.tencent.android.talk.service.util;

import android.content.Context;

import com.tencent.android.talk.service.ServiceManager;

public class ServiceHelper {

	/** Whether the connection to the IM server has to be started first. */
	public static boolean needStartService(Context context) {
		// Asks the in-app connection. Creating the ServiceManager here, if needed, also registers
		// its outgoing receiver.
		return !ServiceManager.getInstance(context).isConnected();
	}

	/**
	 * JSON of the IM service another app runs for this device ("p" its package, "v" its
	 * version); empty, as the service is built into this app.
	 */
	public static String getServiceInfo(Context context) {
		return PreferenceHelper.getString(context, "com.tencent.im.serviceinfo", "");
	}

	public static void clearServiceInfo(Context context) {
		PreferenceHelper.putString(context, "com.tencent.im.serviceinfo", "");
	}
}

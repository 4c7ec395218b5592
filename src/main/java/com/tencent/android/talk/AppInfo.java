package com.tencent.android.talk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The IM settings of the app, from the manifest's meta-data: IM_APPID, IM_APPKEY, and where the
 * IM server (IM_HOST, IM_PORT) and its media server (IM_MEDIA_PORT) are.
 */
public class AppInfo {

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Without meta-data the bundle is empty, so every getter falls back to its default.
			return info.metaData == null ? new Bundle() : info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static int getAppId(Context context) {
		// The value is -1 when IM_APPID is absent.
		return metaData(context).getInt("IM_APPID", -1);
	}

	public static String getAppKey(Context context) {
		return metaData(context).getString("IM_APPKEY", "");
	}

	public static String getHost(Context context) {
		return metaData(context).getString("IM_HOST", "127.0.0.1");
	}

	public static int getPort(Context context) {
		// getInt reads only integer meta-data. A value stored as a string yields the default of 0.
		return metaData(context).getInt("IM_PORT", 0);
	}

	public static String getMediaUrl(Context context) {
		// Each call reads the meta-data again. A missing IM_MEDIA_PORT gives port 0.
		return "http://" + getHost(context) + ":" + metaData(context).getInt("IM_MEDIA_PORT", 0);
	}
}

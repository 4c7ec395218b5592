/* Stand-in for the MTA analytics SDK's configuration (an analytics service, not served): no online configuration. */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    private static boolean debugEnable;

    public static void init(Context context) {
    }

    /** Without online configuration every property is the caller's default. */
    public static String getSDKProperty(String key, String defaultValue) {
        return defaultValue;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}

/* Stand-in for the MTA analytics SDK's page statistics (an analytics service, not served): counts nothing. */
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

package com.kevin.health.pedometer;

import android.app.Activity;

/**
 * The screens tint the status bar through this name; the work is the served systembartint
 * library's.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    /**
     * Only passes the activity on; all the behaviour is the library class's.
     */
    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}

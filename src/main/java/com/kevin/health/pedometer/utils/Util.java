/*
 * Reports, through the system LocationManager, whether the GPS provider is enabled; other
 * providers are not checked.
 */
package com.kevin.health.pedometer.utils;

import android.content.Context;
import android.location.LocationManager;

public class Util {

    /** Whether the GPS provider is switched on. */
    public static boolean isGPSOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

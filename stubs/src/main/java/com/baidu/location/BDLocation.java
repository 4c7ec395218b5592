/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.location;

import android.location.Location;

/** A fix as the SDK hands it: type 61 is a GPS fix, 62 no fix. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final Location fix;

    BDLocation(int locType, Location fix) {
        this.locType = locType;
        this.fix = fix;
    }

    public int getLocType() { return locType; }

    public int getSatelliteNumber() {
        return fix == null || fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    public double getLatitude() { return fix == null ? 0 : fix.getLatitude(); }

    public double getLongitude() { return fix == null ? 0 : fix.getLongitude(); }

    public float getSpeed() { return fix == null ? 0 : fix.getSpeed() * 3.6f; }

    public float getRadius() { return fix == null ? 0 : fix.getAccuracy(); }
}

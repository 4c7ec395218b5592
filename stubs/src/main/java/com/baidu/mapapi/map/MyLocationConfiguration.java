/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    final LocationMode locationMode;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.customMarker = customMarker;
    }
}

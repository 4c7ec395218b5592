/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A new centre, a new zoom, or both (null / NaN leave a part as it is). */
public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

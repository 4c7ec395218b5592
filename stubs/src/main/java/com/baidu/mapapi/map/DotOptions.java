/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
    LatLng center;
    int radius = 5;
    int color = 0xFF000000;

    public DotOptions center(LatLng center) { this.center = center; return this; }

    public DotOptions radius(int radius) { this.radius = radius; return this; }

    public DotOptions color(int color) { this.color = color; return this; }
}

/* Stand-in for the Baidu map SDK's offline-map manager (map data is the renderer's, not served): packages are kept in memory. */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
}

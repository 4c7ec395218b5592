/* Stand-in for the Baidu map SDK's offline-map manager (map data is the renderer's, not served): packages are kept in memory. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}

/* Stand-in for the Baidu map SDK's offline-map manager (map data is the renderer's, not served): packages are kept in memory. */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cities get an id on first search; start() fetches a city's package in ten steps, telling the
 * listener of each (TYPE_DOWNLOAD_UPDATE with the city id).
 */
public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final Map<String, Integer> CITY_IDS = new LinkedHashMap<String, Integer>();
    private static final Map<Integer, MKOLUpdateElement> PACKAGES = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
        if (name == null || name.trim().length() == 0) return records;
        Integer id = CITY_IDS.get(name.trim());
        if (id == null) {
            id = CITY_IDS.size() + 1;
            CITY_IDS.put(name.trim(), id);
        }
        MKOLSearchRecord record = new MKOLSearchRecord();
        record.cityID = id;
        record.cityName = name.trim();
        records.add(record);
        return records;
    }

    public boolean start(final int cityID) {
        String name = null;
        for (Map.Entry<String, Integer> e : CITY_IDS.entrySet()) if (e.getValue() == cityID) name = e.getKey();
        if (name == null || PACKAGES.containsKey(cityID)) return false;
        final MKOLUpdateElement element = new MKOLUpdateElement();
        element.cityID = cityID;
        element.cityName = name;
        element.status = MKOLUpdateElement.DOWNLOADING;
        PACKAGES.put(cityID, element);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PACKAGES.containsKey(cityID)) return;
                element.ratio = Math.min(100, element.ratio + 10);
                if (element.ratio == 100) element.status = MKOLUpdateElement.FINISHED;
                else handler.postDelayed(this, 200);
                if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
            }
        });
        return true;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>(PACKAGES.values());
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}

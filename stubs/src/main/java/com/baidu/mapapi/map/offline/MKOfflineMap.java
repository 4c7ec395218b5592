/* Stand-in for the Baidu map SDK's offline-map manager (map data is the renderer's, not served): packages are kept in memory. */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cities get an id on first search; start() fetches a city's package in ten steps, telling the
 * listener of each (TYPE_DOWNLOAD_UPDATE with the city id); start() on an unfinished city goes on.
 */
public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final Map<String, Integer> CITY_IDS = new LinkedHashMap<String, Integer>();
    private static final Map<Integer, MKOLUpdateElement> PACKAGES = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;
    private final Set<Integer> running = new HashSet<Integer>();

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
        MKOLUpdateElement held = PACKAGES.get(cityID);
        if (name == null || held != null && held.status == MKOLUpdateElement.FINISHED || running.contains(cityID)) return false;
        if (held == null) {
            held = new MKOLUpdateElement();
            held.cityID = cityID;
            held.cityName = name;
            PACKAGES.put(cityID, held);
        }
        // A download that a destroyed manager left part-way goes on from its ratio.
        final MKOLUpdateElement element = held;
        element.status = MKOLUpdateElement.DOWNLOADING;
        running.add(cityID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                element.ratio = Math.min(100, element.ratio + 10);
                if (element.ratio == 100) {
                    element.status = MKOLUpdateElement.FINISHED;
                    running.remove(cityID);
                } else handler.postDelayed(this, 200);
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
        running.clear();
    }
}

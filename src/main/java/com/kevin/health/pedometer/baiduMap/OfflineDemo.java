/*
 * Lets the user download Baidu offline map packages by city name and lists every package with its
 * progress. The activity is its own MKOfflineMapListener, so download events arrive at
 * onGetOfflineMapState, which rebuilds the list. The offline map object lives from onCreate to
 * onDestroy.
 */
package com.kevin.health.pedometer.baiduMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.kevin.health.pedometer.R;

import java.util.ArrayList;

/**
 * 离线地图：输入城市名下载离线包，列表显示各离线包的下载进度
 */
public class OfflineDemo extends Activity implements MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private EditText cityNameView;
	private ArrayAdapter<String> localMapAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		mOffline = new MKOfflineMap();
		// Registers this activity for the download callbacks.
		mOffline.init(this);
		cityNameView = (EditText) findViewById(R.id.city);
		localMapAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.localmaplist)).setAdapter(localMapAdapter);
		findViewById(R.id.start).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityNameView.getText().toString());
				if (records.isEmpty()) {
					Toast.makeText(OfflineDemo.this, "请输入城市名", Toast.LENGTH_SHORT).show();
					return;
				}
				// When the search finds several cities, only the first is downloaded.
				mOffline.start(records.get(0).cityID);
				// The list is refreshed at once so the new city shows before its first progress
				// event.
				updateView();
			}
		});
		updateView();
	}

	/** 刷新离线包列表：城市名与下载进度 */
	void updateView() {
		localMapAdapter.clear();
		for (MKOLUpdateElement e : mOffline.getAllUpdateInfo()) {
			// Each row reads the city name, two spaces, then the download ratio followed by %.
			localMapAdapter.add(e.cityName + "  " + e.ratio + "%");
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Other event types leave the list unchanged.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			updateView();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the offline map engine started in onCreate.
		mOffline.destroy();
		super.onDestroy();
	}
}

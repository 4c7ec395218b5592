/*
 * Runs a GPS-tracked run screen. The location client delivers a fix about every second to
 * MyLocationListenner, which accepts only satellite fixes, filters out jumps, adds up distance,
 * and draws dots and a polyline on the map; it also pauses or resumes the run as the fix is lost
 * or regained. A Handler that reposts itself ticks once per second and advances the elapsed time
 * only while isRunning is set. The flags isRunning, isGPSRunning, isFirstStart and
 * isPhoneInterruptRunning are shared by the button listeners, the location listener and the timer,
 * and together they drive the session. The end button stores time, distance and average speed in a
 * per-day database table and opens the result screen with the displayed values, while onResume
 * asks the user to enable GPS whenever it is off.
 */
package com.kevin.health.pedometer.baiduMap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.SystemBarTintManager;
import com.kevin.health.pedometer.publicActivity.ActivityCalendar;
import com.kevin.health.pedometer.publicActivity.Activity_ResultShow;
import com.kevin.health.pedometer.utils.HealthConstant;
import com.kevin.health.pedometer.utils.Util;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS跑步界面：结合百度定位SDK定位，在地图上绘制跑动轨迹并统计距离、时间与速度
 */
public class MapActivity extends Activity {

	// 定位相关
	private LocationClient mLocationClient;
	/**
	 * Receives every fix from mLocationClient; it is registered in initLocation before the client
	 * is started.
	 */
	public MyLocationListenner myListener;
	public Vibrator mVibrator;
	LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 设置定位模式
	/**
	 * Coordinate type requested for fixes; the fixes are passed unconverted to the map overlays
	 * and to DistanceUtil.
	 */
	private String tempcoor = "bd09ll";// 百度经纬度坐标系

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * Cleared after the first satellite fix has centered the camera; from then on centering is
	 * left to the FOLLOWING mode set in initMapView.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	OverlayOptions ooPolyline; // 画线所用到的oo

	/**
	 * Anchor position for measuring distance. While no run is active it follows every fix; during
	 * a run it moves only when a step of at least 5 m is counted or a jump of 20 m or more is
	 * discarded. It is 0,0 until the first fix arrives.
	 */
	private double last_lati; // 上一时刻的lati
	private double last_long;
	/**
	 * Accumulated distance in meters; only steps of at least 5 m and under 20 m are added.
	 */
	private double distance = 0.0; // 默认为0.00
	private float average_speed = (float) 0.0; // 平均速度（米每秒），默认0
	private float speed; // 速度
	/**
	 * Elapsed running seconds, incremented by updateTime only while isRunning is set, so paused
	 * time is not counted.
	 */
	private long timeusedinsec = 0;
	private final static int UPDATE_TIME = 1;
	private boolean isRunning = false;
	private boolean isGPSRunning = false;
	/**
	 * Guards the start click so the timer loop is started only once; resuming later only flips
	 * isRunning.
	 */
	private boolean isFirstStart = true;
	/**
	 * Set when the satellite fix is lost mid-run, so the next valid fix resumes the run
	 * automatically; a manual long-press pause clears it so a regained fix does not resume.
	 */
	private boolean isPhoneInterruptRunning = false; // 检测用户是否因电话等打断过runing

	// =========================================controller===================================================
	// =========================================controller===================================================
	RelativeLayout map_view;
	TextView mapscreen;
	TextView textview_speed;
	TextView textview_distance;
	TextView textview_GPS;
	TextView textview_time_hour;
	TextView textview_time_minute;
	TextView textview_time_second;
	TextView textview_start_btn;
	TextView textview_gon_on_btn;
	TextView textview_end_btn;
	TextView textview_mi;
	LinearLayout map_time;
	TextView textview_text_speed;
	TextView textview_text_gps;
	TextView textview_map_maohao1;
	TextView textview_map_maohao2;
	CircularImageView img_map_history; // 历史纪录
	CircularImageView img_map; // 地图/文本转换
	CircularImageView img_map_download; // 地图缓存
	CircularImageView img_satellite; // 卫星图，尚未编辑功能
	CircularImageView img_speed; // 速度条
	ImageView img_map_overlay; // 速度条overlay
	// list
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * One options object reused for every redraw; showAllPiont replaces its points and adds it
	 * again as an overlay.
	 */
	PolylineOptions polyline = new PolylineOptions().width(5).color(0xFF555555); // 画线的oo2

	// dialog
	Dialog dialog;

	// 退出相关
	private long exitTime = 0; // 两击退出当前界面 GPS

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized with the application context before setContentView inflates
		// the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// dialog
		dialog = new Dialog(this);
		// The transparent background and missing title let the custom layout inflated in
		// openGPSDialog fill the dialog on its own.
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The views are looked up first in initView because the location listener, started next,
		// writes into them.
		setContentView(R.layout.activity_map_run);
		// 初始化控制器
		initView();
		// 初始化gps定位
		initLocation();
		// 初始化地图
		initMapView();
	}

	private void initView() {
		// Alpha 0 makes the status bar tint fully transparent; on API 19 and above the status bar
		// is also made translucent.
		setStatusBarTint(MapActivity.this, Color.argb(0, 59, 59, 59));
		// 时间条
		map_time = (LinearLayout) findViewById(R.id.map_time);
		// textview
		map_view = (RelativeLayout) findViewById(R.id.RelativeL_mapview);
		mapscreen = (TextView) findViewById(R.id.textview_map_screen);
		// Lets the screen text view scroll when its content is taller than the view.
		mapscreen.setMovementMethod(ScrollingMovementMethod.getInstance());

		textview_speed = (TextView) findViewById(R.id.textview_map_speed);
		textview_distance = (TextView) findViewById(R.id.textview_map_distance);
		textview_GPS = (TextView) findViewById(R.id.textview_map_GPS);
		textview_time_hour = (TextView) findViewById(R.id.textview_map_time_hour);
		textview_time_minute = (TextView) findViewById(R.id.textview_map_time_minute);
		textview_time_second = (TextView) findViewById(R.id.textview_map_time_second);
		textview_start_btn = (TextView) findViewById(R.id.textview_map_start_button);
		textview_gon_on_btn = (TextView) findViewById(R.id.textview_map_go_on_button);
		textview_end_btn = (TextView) findViewById(R.id.textview_map_end_button);
		textview_mi = (TextView) findViewById(R.id.textview_map_mi);
		textview_text_speed = (TextView) findViewById(R.id.text_speed);
		textview_text_gps = (TextView) findViewById(R.id.text_gps);
		textview_map_maohao1 = (TextView) findViewById(R.id.textview_map_maohao1);
		textview_map_maohao2 = (TextView) findViewById(R.id.textview_map_maohao2);

		// imageview
		img_map_history = (CircularImageView) findViewById(R.id.img_running_history);
		img_map = (CircularImageView) findViewById(R.id.img_map);
		img_map_download = (CircularImageView) findViewById(R.id.img_map_download);
		img_satellite = (CircularImageView) findViewById(R.id.img_map_satellite);
		img_speed = (CircularImageView) findViewById(R.id.img_map_speed);
		img_map_overlay = (ImageView) findViewById(R.id.img_map_overlay);

		// 初始化
		textview_GPS.setText("0");
		// Long press stays disabled until a run starts, so the pause gesture cannot fire before
		// any run exists.
		textview_start_btn.setLongClickable(false);
		textview_start_btn.setText("开始运动");
		textview_start_btn.setVisibility(View.VISIBLE);
		textview_gon_on_btn.setVisibility(View.GONE);
		textview_end_btn.setVisibility(View.GONE);

		// listener
		// start按钮的单击
		textview_start_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until a satellite fix sets isGPSRunning, and nothing while a
				// run is active; the hint appears only while the label still shows the start text.
				if (!isGPSRunning || isRunning) {
					if (textview_start_btn.getText().toString().equals("开始运动")) {
						Toast.makeText(MapActivity.this, "请等待GPS定位成功！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Only the first accepted click starts the run: it makes the button
					// long-press-only and starts the once-per-second timer loop.
					if (isFirstStart) {
						isFirstStart = false;
						isRunning = true;
						textview_start_btn.setText("长按暂停");
						textview_start_btn.setClickable(false);
						textview_start_btn.setLongClickable(true);
						// ======================开启timer============================
						mHandler.sendEmptyMessage(UPDATE_TIME);
					}
				}
			}
		});
		// start按钮的长按
		textview_start_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 运动中长按则暂停
				if (isRunning && isGPSRunning) {
					// Pausing applies only to an active run with a fix; returning true consumes
					// the long press. Clearing the interrupt flag keeps the next fix from undoing
					// a manual pause.
					pauseTheRun();
					isPhoneInterruptRunning = false;
					return true;
				}
				return false;
			}
		});

		// go_on按钮的单击
		textview_gon_on_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resuming needs a current fix; it restores the start button with the pause label
				// and sets isRunning, which the timer and the listener read on their next tick.
				if (isGPSRunning) {
					showStartButton();
					textview_start_btn.setText("长按暂停");
					isRunning = true;
				} else {
					Toast.makeText(MapActivity.this, "请等待GPS定位成功！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// end按钮单击
		textview_end_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Average speed is whole meters divided by whole seconds, e.g. 1234.7 m in 600 s
				// gives 1234 / 600 = 2 m/s; zero time or a distance under 1 m gives 0 and avoids
				// dividing by zero.
				if ((int) timeusedinsec == 0 || (int) distance == 0) {
					average_speed = (float) 0.0;
				} else {
					average_speed = (int) distance / (int) timeusedinsec;// 米每秒
				}
				// 本地存储数据
				// 创建表kevinyearmonthday
				Time now = new Time();
				now.setToNow();
				// The table name is "kevin" plus the year, the 1-based month and the day, the
				// month and day padded to two digits. The same string is rebuilt below for the existence
				// check and the insert, so all three must stay identical.
				String CREATE_TBL = " create table kevin"
						+ now.format("%Y%m%d")
						+ "(_id integer primary key autoincrement,"
						+ "time text,step text,runtime text,runcount text,runspeed text,"
						+ "pushuptime text,pushupcount text,pushupspeed text,"
						+ "situptime text ,situpcount text,situpspeed text,"
						+ "pulluptime text,pullupcount text,pullupspeed text,"
						+ "squattime text,squatcount text,squatspeed text,skiptime text,skipcount text,skipspeed text,"
						+ "add1time text,add1count text,add1speed text,add2time text,add2count text,add2speed text,"
						+ "add3time text,add3count text,add3spedd text,add4time text,add4count text,add4speed text"
						+ ")";
				// The helper also receives the create statement; the check below creates the day's
				// table only when it is missing, so several runs on the same day add rows to one
				// table.
				DB helper = new DB(MapActivity.this.getApplicationContext(),
						CREATE_TBL);
				if (!DB.tableExits(
						"kevin" + now.format("%Y%m%d"), helper.getReadableDatabase())) {
					helper.excuteSQL(CREATE_TBL);
				}
				String tablename = "kevin" + now.format("%Y%m%d");
				// 在创建好的表中插入数据：当前时间、运动用时、距离、平均速度
				helper.insertRunningValueInTable_kevinyearmonthday(
						System.currentTimeMillis(), timeusedinsec,
						String.valueOf(distance),
						String.valueOf((int) average_speed), helper, tablename);
				// The average and the stored row are computed before clearAll zeroes distance; the
				// intent below reads the text views, which clearAll leaves untouched, so the
				// result screen still shows the final values.
				clearAll();
				// Location updates and the location layer are stopped before leaving, the same
				// teardown the double-back exit performs.
				mLocationClient.stop();
				mBaiduMap.setMyLocationEnabled(false);
				// 跳转
				Intent intent = new Intent();
				intent.putExtra("resultType", HealthConstant.RESULT_RUNNING);
				// The result screen receives the displayed distance, the elapsed time rebuilt as
				// hh:mm:ss from the three time fields, and the integer average speed.
				intent.putExtra("running_count", textview_distance.getText()
						.toString());
				intent.putExtra("running_time", textview_time_hour.getText()
						.toString()
						+ ":"
						+ textview_time_minute.getText().toString()
						+ ":"
						+ textview_time_second.getText().toString());
				intent.putExtra("running_speed",
						String.valueOf((int) average_speed));
				intent.setClass(MapActivity.this, Activity_ResultShow.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back on the
				// results does not return to the stopped run.
				MapActivity.this.finish();
			}
		});

		// 历史纪录
		img_map_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("resultType", HealthConstant.RESULT_RUNNING);
				intent.setClass(MapActivity.this, ActivityCalendar.class);
				startActivity(intent);
			}
		});
		// 地图/文字转换
		img_map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map view's visibility is the only record of the current mode, so each click
				// switches to the other mode.
				if (mMapView.getVisibility() == View.GONE) { // 文字模式改为地图模式
					mapModUI();
				} else if (mMapView.getVisibility() == View.VISIBLE) { // 地图模式改为文字模式
					textModUI();
				}
			}
		});
		// 地图下载demo
		img_map_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MapActivity.this, OfflineDemo.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 开启百度地图后各控件的UI操作
	 */
	private void mapModUI() {
		// Blue scheme for the visible map; textModUI applies the matching gray scheme, so a widget
		// restyled in one must also be handled in the other.
		mMapView.setVisibility(View.VISIBLE);
		textview_distance.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_speed.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_text_speed.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_GPS.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_text_gps.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_mi.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_time_hour.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_map_maohao1.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_time_minute.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_map_maohao2.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_time_second.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		map_time.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_map_textview_time_blue));
		img_speed.setImageResource(R.drawable.speed_blue);
		img_satellite.setImageResource(R.drawable.satellite_blue);
		img_map_overlay.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏百度地图（文字模式）后各控件的UI操作
	 */
	private void textModUI() {
		// Hiding the MapView only changes its visibility; location updates, overlays and the timer
		// keep running.
		mMapView.setVisibility(View.GONE);
		textview_distance.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_speed.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_text_speed.setTextColor(getResources().getColor(
				R.color.map_textview_gray_dark));
		textview_GPS.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_text_gps.setTextColor(getResources().getColor(
				R.color.map_textview_gray_dark));
		textview_mi.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_time_hour.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_map_maohao1.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_time_minute.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_map_maohao2.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_time_second.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		map_time.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_map_textview_time_gray));
		img_speed.setImageResource(R.drawable.speed);
		img_satellite.setImageResource(R.drawable.satellite);
		img_map_overlay.setVisibility(View.GONE);
	}

	/**
	 * 初始化百度定位，及相关参数设置
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE); // 震动设置

		// The listener is registered before start(), so no early fix is missed.
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		// One request per second; on each fix the listener compares the distance from the anchor
		// with its 5 m and 20 m limits.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true); // 设置是否当GPS有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(true); // 设置定位SDK内部是一个Service，并放到了独立进程
		option.setEnableSimulateGps(false); // 设置是否需要过滤GPS仿真结果，默认需要
		option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true); // 设置是否需要返回位置POI结果
		mLocationClient.setLocOption(option);
		// Starts delivering fixes to myListener; the client is stopped on end, on the double-back
		// exit and in onDestroy.
		mLocationClient.start();
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true);// 设置支持缩放
		mUiSettings.setScrollGesturesEnabled(true);// 设置支持拖拽
		mUiSettings.setRotateGesturesEnabled(true);// 设置支持旋转
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setOverlookingGesturesEnabled(true);// 设置支持俯视

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 设置定位的图标
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.map_marker_focus);
		// FOLLOWING mode keeps the camera on the position set through setMyLocationData.
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		// 设置地图状态 -40 18
		MapStatus ms = new MapStatus.Builder().overlook(-40).zoom(18).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u, 1000);
	}

	/**
	 * 显示多个点
	 */
	void showAllPiont(List<LatLng> points) {
		// The same options object gets the complete list and is added as a new overlay on every
		// counted step; earlier polyline overlays are not removed here.
		ooPolyline = polyline.points(points);
		mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * 显示多个Dot
	 */
	void showAllDot(LatLng llDot) {
		// One dot of radius 8 for each fix under 20 m, including steps too small to count toward
		// distance.
		OverlayOptions ooDot = new DotOptions().center(llDot).radius(8)
				.color(0xFF69AFE3);
		mBaiduMap.addOverlay(ooDot);
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if (mMapView != null) {
			// Guards against mMapView being null, since onDestroy sets it to null.
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		// 判断GPS是否开启
		boolean is_gps = Util.isGPSOpen(MapActivity.this);
		if (!is_gps) {
			openGPSDialog();
		}
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		clearAll();
		// Removing all messages stops the timer loop, which would otherwise keep reposting itself
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		// The listener's no-fix branch checks mMapView for null, so such fixes arriving after this
		// point are skipped.
		mMapView = null;
		super.onDestroy();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Only type 61 with a nonzero satellite count is treated as a fix; anything else,
			// including null, goes to the no-fix branch below.
			if (location != null && location.getLocType() == 61
					&& location.getSatelliteNumber() != 0) {
				if (location.getLocType() == 61) {
					isGPSRunning = true;
					// The GPS field shows the satellite count of the current fix.
					textview_GPS.setText(String.valueOf(location.getSatelliteNumber()));
					// =======用户因电话打断runing，gps恢复后，恢复计时
					if (isPhoneInterruptRunning) {
						// A run paused because the fix was lost resumes here on the first valid
						// fix and shows the pause button again.
						isPhoneInterruptRunning = false;
						isRunning = true;
						showStartButton();
					}
					// =======计算跑动
					// 算步伐需要需要两个相邻点之间的距离
					double mi = DistanceUtil
							.getDistance(new LatLng(last_lati, last_long),
									new LatLng(location.getLatitude(), location
											.getLongitude()));
					// 未开始运动时只记录当前位置
					if (!isRunning) {
						// Before the run starts the anchor follows every fix, so the first step
						// measured after starting is taken from the last position before the
						// start, not from 0,0.
						last_lati = location.getLatitude();
						last_long = location.getLongitude();
					}
					// 开始运动后正常计算，移动达到5米才累加距离
					if (isRunning) {
						// 展示dot,速度,记下此时距离
						if (mi < 20) { // 若距离大于20米，视为无效
							// Steps under 20 m get a dot and a speed update. For example, a 3 m
							// step shows a dot but adds nothing; because the anchor stays put, a
							// second 3 m step in the same direction measures 6 m and is counted in
							// full.
							showAllDot(new LatLng(location.getLatitude(), location
									.getLongitude()));
							// Speed comes from the fix itself and is shown truncated to an
							// integer; it is not derived from the measured distance.
							speed = location.getSpeed();
							textview_speed.setText(String.valueOf((int) speed));
							// 更新distance与画line
							if (mi >= 5) {
								distance = distance + mi;
								textview_distance.setText(String.valueOf((int) distance));
								// 获取当前point，跟新last-->更新距离等-->加入集合-->画点
								last_lati = location.getLatitude();
								last_long = location.getLongitude();
								// On the first counted step this position is added twice, so the
								// polyline starts with two points.
								if (points.size() == 0) {
									points.add(new LatLng(location.getLatitude(),
											location.getLongitude()));
								}
								points.add(new LatLng(location.getLatitude(),
										location.getLongitude()));
								showAllPiont(points);
							}
						} else {
							// A jump of 20 m or more is discarded but becomes the new anchor, so
							// the next step is measured from it; returning here also skips the
							// marker update for this fix.
							last_lati = location.getLatitude();
							last_long = location.getLongitude();
							return;
						}
					}
					// 首次暂定默认direction为100
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					// Direction is fixed at 100 and accuracy comes from the fix radius; this runs
					// for every fix except a jump discarded during a run.
					mBaiduMap.setMyLocationData(locData);
					if (isFirstLoc) {
						// Only the first fix pans the camera explicitly; isFirstLoc is never set
						// back, so later panning relies on FOLLOWING mode.
						isFirstLoc = false;
						// point
						LatLng ll = new LatLng(location.getLatitude(),
								location.getLongitude());
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
						mBaiduMap.animateMapStatus(u);
					}
				}
			} else if (mMapView != null) { // map view 销毁后不再处理新接收的位置
				// 没有有效的GPS定位结果
				isGPSRunning = false;
				// Losing the fix during a run pauses it like a long press, but marks it as
				// interrupted so the next valid fix resumes it.
				if (isRunning) {
					pauseTheRun();
					isPhoneInterruptRunning = true;
				}
				textview_GPS.setText("0");

				// 网络定位结果(161)时仍更新定位图层
				if (location != null && location.getLocType() == 161) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
							.direction(100).latitude(location.getLatitude())// 此处设置开发者获取到的方向信息，顺时针0-360
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/** 再按一次退出当前界面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first back press, or one more than 2000 ms after the previous press, only shows
			// the hint and records the time; a second press within 2000 ms runs the end button's
			// teardown without saving anything, then finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				retval = true;
				Toast.makeText(getApplicationContext(),
						"再按一次退出GPS模式", Toast.LENGTH_LONG)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				clearAll();
				mLocationClient.stop();
				mBaiduMap.setMyLocationEnabled(false);
				finish();
				retval = true;
			}
		} else {
			// Other keys and non-down back events get the default handling.
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	/**
	 * 设置状态栏着色
	 */
	@SuppressLint("InlinedApi")
	public static void setStatusBarTint(Activity activity, int tintColor) {
		// 4.4 设置透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// Translucent status needs API 19; the tint manager is applied on every version.
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(tintColor);
	}

	@TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they are.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	void openGPSDialog() {
		// Skipping when the dialog is already showing keeps repeated resumes from stacking a
		// second layout onto it.
		if (!dialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.dialogview_two_button, null);
			TextView Title = (TextView) layout
					.findViewById(R.id.Alert_Dialog_Title_SlideMenu);
			TextView Message = (TextView) layout
					.findViewById(R.id.Alert_Dialog_Message_SlideMenu);
			TextView positivebutton = (TextView) layout
					.findViewById(R.id.textview_positive_button);
			TextView negativebutton = (TextView) layout
					.findViewById(R.id.textview_negative_button);
			Title.setText("本功能需开启GPS定位开关");
			Message.setText("是否开启？");

			positivebutton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			negativebutton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MapActivity.this.finish();
				}
			});
			dialog.setContentView(layout);
			// The dialog cannot be cancelled, so the user must choose a button: open the settings
			// or leave the GPS screen.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/** 标注显示start图标 */
	void showStartButton() {
		textview_start_btn.setVisibility(View.VISIBLE);
		// Leaves the label as it is; hideStartButton has already set it to the pause text.
		textview_start_btn.setLongClickable(true);
		textview_gon_on_btn.setVisibility(View.GONE);
		textview_end_btn.setVisibility(View.GONE);
	}

	/** 标注隐藏start图标，显示继续、结束 */
	void hideStartButton() {
		textview_start_btn.setVisibility(View.GONE);
		// Setting the pause text while the button is hidden means any later showStartButton shows
		// the pause label.
		textview_start_btn.setText("长按暂停");
		textview_start_btn.setLongClickable(true);
		textview_gon_on_btn.setVisibility(View.VISIBLE);
		textview_end_btn.setVisibility(View.VISIBLE);
	}

	void pauseTheRun() {
		// Clearing isRunning stops time from counting; the timer loop keeps ticking, and distance
		// and points are kept so the run can resume.
		hideStartButton();
		// 暂停计时
		isRunning = false;
		// 当前速度改为0
		textview_speed.setText("0");
	}

	void clearAll() {
		// Resets speed, distance and the run flags, which also stops the timer from counting;
		// elapsed seconds and the drawn track are left unchanged.
		speed = 0;
		distance = 0.00;
		isRunning = false;
		isGPSRunning = false;
	}

	/**
	 * 更新定时器
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TIME:
				// The loop reposts itself every 1000 ms whether or not a run is active; only
				// isRunning decides whether a second is added.
				if (isRunning) {
					updateTime();
				}
				mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				break;

			default:
				break;
			}
		}
	};

	private void updateTime() {
		timeusedinsec++;
		// Example: 3725 s gives hour 1, minute 62 % 60 = 2 and second 5, shown as 01:02:05; an
		// hour value of 100 or more is shown with three digits.
		int hour = (int) (timeusedinsec / 3600); // 小时
		int minute = (int) (timeusedinsec / 60) % 60; // 分钟
		int second = (int) (timeusedinsec % 60); // 秒
		if (hour < 10) {
			textview_time_hour.setText("0" + hour);
		} else {
			textview_time_hour.setText("" + hour);
		}
		if (minute < 10) {
			textview_time_minute.setText("0" + minute);
		} else {
			textview_time_minute.setText("" + minute);
		}
		if (second < 10) {
			textview_time_second.setText("0" + second);
		} else {
			textview_time_second.setText("" + second);
		}
	}
}

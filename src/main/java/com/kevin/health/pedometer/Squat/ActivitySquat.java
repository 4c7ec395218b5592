/*
 * Counts squats from the phone's pitch while the phone rests behind the neck, timing each group
 * and saving the session. A tap on the start label starts mHandler_timer, a once-a-second loop
 * that runs a spoken 5-to-1 countdown whenever timer5 is between 1 and 5. Reaching zero sets
 * isRunning and, the first time only, starts mHandler, the once-a-second clock that drives
 * updateTime. While isRunning is set, onSensorChanged turns accelerometer and magnetic readings
 * into a pitch angle and counts each down-then-up swing of more than 45 degrees. A long press
 * closes the group, adds it to the line chart and shows the go-on and end buttons; go-on reloads
 * the countdown, and end writes the session totals to a per-day table, updates the stored best
 * count and opens the result screen.
 */
package com.kevin.health.pedometer.Squat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.SystemBarTintManager;
import com.kevin.health.pedometer.publicActivity.ActivityCalendar;
import com.kevin.health.pedometer.publicActivity.Activity_ResultShow;
import com.kevin.health.pedometer.utils.HealthConstant;
import com.pkmmte.view.CircularImageView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ActivitySquat extends Activity implements SensorEventListener {
	LineChart chart_PushUpData;
	TextView textview_speed, textview_counter, textview_time_hour,
			textview_time_minute, textview_time_second;
	TextView textview_start_btn, textview_gon_on_btn, textview_end_btn,
			textview_text_speed, textview_mi, textview_map_maohao1,
			textview_map_maohao2, textview_number5;
	CircularImageView img_history, img_speed;
	/**
	 * counter holds the reps of the current group; finalcounter sums the groups closed by long
	 * press and is the value stored and shown at the end.
	 */
	private double counter = 0.0, counter1 = 0, counter2 = 0, counter3 = 0,
			counter4 = 0, finalcounter = 0.0;
	private float average_speed = 0.0f;
	/**
	 * timeusedinsec is the clock of the current group and is reset for each group; finaltime grows
	 * with it but is never reset, so it holds the seconds of the whole session. Both advance only
	 * in updateTime.
	 */
	private long timeusedinsec = 0, finaltime = 0;
	/**
	 * groupcount numbers the closed groups and is also the x index of each group's chart entry.
	 */
	private int groupcount = 0;
	private Sensor mSensor;// 罗盘传感器
	private SensorManager mSensorManager;// 传感器控制器
	PowerManager.WakeLock mWakeLock;// 电源锁
	ArrayList<String> xVals;
	ArrayList<Entry> yVals = new ArrayList<Entry>();
	private ArrayList<Integer> pushup_data;
	private Sensor mOrientation;// 方向传感器
	private Sensor aSensor;
	Dialog dialog;
	private SharedPreferences isFirstUseSquat,mSquatMaxCount;
	private Typeface tf;
	/**
	 * isFirstStart lets the first finished countdown start the mHandler clock loop exactly once;
	 * isRunning gates both the clock ticks and rep counting.
	 */
	private boolean isFirstStart = true, isRunning = false;
	private boolean isUp1 = false, isUp2 = false, isUp3 = false, isUp4 = false;
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView. The dialog is built before
		// initView because initView may open the first-use dialog, and initView must run before
		// init_LineChart, which reads the best-count preferences opened there.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog = new Dialog(ActivitySquat.this);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_squat);
		initView();
		init_LineChart();
		init_Sensor();
		isSensorExist();
		init_ScreenDim();
	}

	/**
	 * Opens both preference files, binds the views and wires the button listeners that move
	 * through the start, pause, go-on and end states. At first only the start label is visible.
	 */
	private void initView() {
		mSquatMaxCount = getSharedPreferences("mSquatMaxCount", MODE_PRIVATE);
		isFirstUseSquat = getSharedPreferences("isFirstUseSquat",
				MODE_PRIVATE);
		setStatusBarTint(ActivitySquat.this,
				Color.argb(0, 59, 59, 59));
		textview_speed = (TextView) findViewById(R.id.textview_squat_speed);
		textview_counter = (TextView) findViewById(R.id.textview_squat_distance);
		textview_time_hour = (TextView) findViewById(R.id.textview_map_time_hour);
		textview_time_minute = (TextView) findViewById(R.id.textview_map_time_minute);
		textview_time_second = (TextView) findViewById(R.id.textview_map_time_second);
		textview_start_btn = (TextView) findViewById(R.id.textview_squat_start_button);
		textview_gon_on_btn = (TextView) findViewById(R.id.textview_squat_go_on_button);
		textview_end_btn = (TextView) findViewById(R.id.textview_squat_end_button);
		textview_text_speed = (TextView) findViewById(R.id.text_squat_speed);
		textview_map_maohao1 = (TextView) findViewById(R.id.textview_map_maohao1);
		textview_map_maohao2 = (TextView) findViewById(R.id.textview_map_maohao2);
		textview_number5 = (TextView) findViewById(R.id.number5);
		img_history = (CircularImageView) findViewById(R.id.img_squat_history);
		img_speed = (CircularImageView) findViewById(R.id.img_squat_speed);
		textview_start_btn.setLongClickable(false);
		textview_start_btn.setText("开始");
		textview_start_btn.setVisibility(View.VISIBLE);
		textview_gon_on_btn.setVisibility(View.GONE);
		textview_end_btn.setVisibility(View.GONE);
		textview_start_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the very first tap starts the countdown. Afterwards the label no longer reads
				// "开始", and pausing and resuming go through long press and the go-on button.
				if (!isRunning && isFirstStart && textview_start_btn.getText().toString().equals("开始")) {
					mHandler_timer.sendEmptyMessageDelayed(1, 1000);
					textview_start_btn.setText("长按暂停");
					textview_start_btn.setClickable(false);
					textview_start_btn.setLongClickable(true);
				}
			}
		});
		textview_start_btn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (!textview_start_btn.getText().toString().equals("开始")) {
					if (isRunning) {
						isRunning = false;
					}
					// A pause during the countdown ends it; "go on" starts a new one.
					timer5 = 0;
					textview_number5.setVisibility(View.GONE);
					finalcounter = finalcounter + counter;
					groupcount++;
					hideStartButton();
					// The label index matches the entry added below: index 0 holds the blank label
					// of the best-count point, so group 1 sits at index 1.
					xVals.add(String.valueOf(groupcount) + "组");
					yVals.add(new Entry(Float.valueOf(textview_counter.getText()
							.toString()), groupcount));
					setLineData(yVals);
					// Set to -1 so the increment in updateTime lands on 0 and the clock reads
					// 00:00:00 for the next group.
					timeusedinsec = -1;
					updateTime();
					finaltime--; // the reset is no second of the session
					counter = 0.0;
					counter1 = counter2 = counter3 = counter4 = 0;
					textview_counter.setText("0");
				}
				// Returning false leaves the long press unconsumed, so a click may follow on
				// release; the click listener ignores it because the label no longer reads "开始".
				return false;
			}
		});
		// Reloading timer5 lets the still-looping mHandler_timer play a fresh 5-to-1 countdown,
		// which sets isRunning again at zero. showStartButton hides this button and the end button
		// until the next long press.
		textview_gon_on_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isRunning) {
					timer5 = 5;
					showStartButton();
				}
			}
		});
		// This button is visible only after a long press, which has already added the current
		// group to finalcounter and zeroed counter.
		textview_end_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				float speed;
				// Session speed is total reps over total seconds, rounded half-up to one decimal:
				// 45 reps in 150 s gives 0.3. When either value is zero, the guard gives 0.0
				// instead of dividing.
				if ((int) finaltime != 0 && (int) finalcounter != 0) {
					speed = (float) finalcounter / (float) (finaltime);
				} else {
					speed = 0.0f;
				}
				BigDecimal bd = new BigDecimal(String.valueOf(speed));
				BigDecimal bd1 = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				speed = bd1.floatValue();
				Time mTime = new Time();
				mTime.setToNow();
				// There is one table per day, named kevin plus year, month and day, the month and
				// day padded to two digits. The same name is rebuilt below, so
				// all three expressions must stay identical.
				String CREATE_TBL = " create table kevin"
						+ mTime.format("%Y%m%d") + "("
						+ "_id integer primary key autoincrement,"
						+ "time" + " text," + "step" + " text,"
						+ "runtime" + " text," + "runcount" + " text,"
						+ "runspeed" + " text," + "pushuptime" + " text,"
						+ "pushupcount" + " text," + "pushupspeed" + " text,"
						+ "situptime" + " text ," + "situpcount" + " text,"
						+ "situpspeed" + " text," + "pulluptime" + " text,"
						+ "pullupcount" + " text," + "pullupspeed" + " text,"
						+ "squattime" + " text," + "squatcount" + " text,"
						+ "squatspeed" + " text," + "skiptime" + " text,"
						+ "skipcount" + " text," + "skipspeed" + " text,"
						+ "add1time" + " text," + "add1count" + " text,"
						+ "add1speed" + " text," + "add2time" + " text,"
						+ "add2count" + " text," + "add2speed" + " text,"
						+ "add3time" + " text," + "add3count" + " text,"
						+ "add3spedd" + " text," + "add4time" + " text,"
						+ "add4count" + " text," + "add4speed" + " text)";
				// The table is created only when it does not exist yet, so several sessions on one
				// day insert into the same table.
				DB helper = new DB(getApplicationContext(), CREATE_TBL);
				if (!DB.tableExits("kevin"
						+ mTime.format("%Y%m%d"),
						helper.getReadableDatabase())) {
					helper.excuteSQL(CREATE_TBL);
				}
				String tablename = "kevin" + mTime.format("%Y%m%d");
				// Stores the current millisecond time with the session seconds, the total count
				// and the rounded speed. The count is passed as a double string, e.g. "45.0",
				// which is also what the result screen receives.
				helper.insertSquatValueInTable_kevinyearmonthday(
						System.currentTimeMillis(), finaltime,
						String.valueOf(finalcounter), String.valueOf(speed),
						helper, tablename);
				Intent intent = new Intent();
				intent.putExtra("resultType", HealthConstant.RESULT_SQUAT);
				intent.putExtra("squat_count", String.valueOf(finalcounter));
				// The stored best is the whole-session total cast to int, and it is replaced only
				// when strictly larger.
				if(finalcounter > mSquatMaxCount.getInt("mSquatMaxCount", 0)){
					mSquatMaxCount.edit().putInt("mSquatMaxCount", (int)finalcounter).commit();
				}
				// finaltime is pushed through updateTime so the result screen gets the whole
				// session formatted as hh:mm:ss; updateTime adds one, so the clock starts one
				// below it.
				timeusedinsec = finaltime - 1;
				updateTime();
				intent.putExtra(
						"squat_time",
						textview_time_hour.getText().toString()
								+ ":"
								+ textview_time_minute.getText().toString()
								+ ":"
								+ textview_time_second.getText().toString());
				intent.putExtra("squat_speed", String.valueOf(speed));
				intent.setClass(ActivitySquat.this, Activity_ResultShow.class);
				startActivity(intent);
				finish();
			}
		});
		// Opens the calendar history screen for squat results; this activity stays open beneath
		// it.
		img_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("resultType", HealthConstant.RESULT_SQUAT);
				intent.setClass(ActivitySquat.this, ActivityCalendar.class);
				startActivity(intent);
			}
		});
		// The flag is written false before the dialog opens, so the usage hint appears only on the
		// first launch.
		if(isFirstUseSquat.getBoolean("isFirstUseSquat", true)){
			isFirstUseSquat.edit().putBoolean("isFirstUseSquat", false).commit();
			openFirstUseDialog();
		}
	}

	/**
	 * Sets up a chart with touch, zoom, both y axes and the legend turned off; only the x axis
	 * with its group labels is shown.
	 */
	private void init_LineChart() {
		chart_PushUpData = (LineChart) findViewById(R.id.chart_line_squat);
		chart_PushUpData.setDescription("");
		chart_PushUpData.setHighlightEnabled(false);
		chart_PushUpData.setTouchEnabled(false);
		chart_PushUpData.setDragEnabled(true);
		chart_PushUpData.setScaleEnabled(false);
		chart_PushUpData.setPinchZoom(false);
		chart_PushUpData.setDrawGridBackground(false);
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = chart_PushUpData.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setEnabled(true);
		YAxis leftAxis = chart_PushUpData.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setLabelCount(5);
		leftAxis.setEnabled(false);
		YAxis rightAxis = chart_PushUpData.getAxisRight();
		rightAxis.setEnabled(false);
		xVals = new ArrayList<String>();
		xVals.add("");
		// The series starts with the stored best count at x index 0 under a blank label, so each
		// new group plots next to the previous record; the value is 0 when nothing is stored.
		yVals.add(new Entry(mSquatMaxCount.getInt("mSquatMaxCount", 0), 0));
		setLineData(yVals);

		Legend l = chart_PushUpData.getLegend();
		l.setEnabled(false);
		chart_PushUpData.animateXY(2000, 2000);
		chart_PushUpData.invalidate();
	}

	/**
	 * Rebuilds the whole data set from the given entries on each call, so it runs once at setup
	 * and again after every closed group.
	 */
	private void setLineData(ArrayList<Entry> yVals) {
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setLineWidth(2f);
		set1.setCircleSize(5f);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setColor(Color.rgb(104, 241, 175));
		set1.setFillColor(ColorTemplate.getHoloBlue());
		LineData data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(10f);
		data.setValueTextColor(getResources().getColor(R.color.squat_text_blue));
		data.setDrawValues(false);
		chart_PushUpData.setData(data);
		// The two loops flip each set's value labels and fill from whatever state they hold after
		// the setup above, rather than setting them outright.
		for (LineDataSet set : ((LineData) chart_PushUpData.getData())
				.getDataSets()) {
			set.setDrawValues(!set.isDrawValuesEnabled());
		}
		ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) chart_PushUpData
				.getData()).getDataSets();
		for (LineDataSet set : sets) {
			if (set.isDrawFilledEnabled())
				set.setDrawFilled(false);
			else
				set.setDrawFilled(true);
		}
		chart_PushUpData.invalidate();
	}

	/**
	 * The orientation sensor is looked up and registered too, but onSensorChanged copies readings
	 * only from the accelerometer and the magnetic sensor; orientation events just rerun the
	 * calculation with the last readings.
	 */
	private void init_Sensor() {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	private void init_ScreenDim() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock keeps the screen on while the phone sits behind the neck;
		// onResume acquires it and onPause releases it, so each acquire is paired with one
		// release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	}

	private void mapModUI() {
		textview_counter.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_speed.setTextColor(getResources().getColor(
				R.color.map_textview_blue));
		textview_text_speed.setTextColor(getResources().getColor(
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
		img_speed.setImageResource(R.drawable.speed_blue);
	}

	private void textModUI() {
		textview_counter.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_speed.setTextColor(getResources().getColor(
				R.color.map_textview_gray));
		textview_text_speed.setTextColor(getResources().getColor(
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
		img_speed.setImageResource(R.drawable.speed);
	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		// Unregistering stops counting while the activity is hidden; onResume registers all three
		// sensors again.
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mWakeLock.acquire();
		mSensorManager.registerListener(this, mOrientation,
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, aSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both handlers reschedule themselves indefinitely, so their pending messages are removed
		// to end the loops along with the activity.
		mHandler_timer.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back needs two presses within 2000 ms. A press at 10.0 s shows the toast, a second
			// at 11.5 s finishes, and one at 12.5 s would only show the toast again. Returning
			// true keeps the default back handling from closing the activity.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出蹲起模式",
						Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On API 19 and above the status bar is made translucent first, then SystemBarTintManager
	 * draws the given color behind it; the caller passes alpha 0, which is a fully transparent
	 * tint.
	 */
	@TargetApi(19)
	public static void setStatusBarTint(Activity activity, int tintColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(tintColor);
	}

	/**
	 * Sets or clears the translucent-status bit in the window flags without touching the other
	 * bits, then reapplies the attributes.
	 */
	@TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Builds the hint from the shared dialog layout with its edit field hidden; the isShowing
	 * check prevents stacking a second copy.
	 */
	void openFirstUseDialog() {
		if (!dialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.dialogview, null);
			TextView Title = (TextView) layout
					.findViewById(R.id.Alert_Dialog_Title_SlideMenu);
			TextView Message = (TextView) layout
					.findViewById(R.id.Alert_Dialog_Message_SlideMenu);
			EditText ed_limit = (EditText) layout.findViewById(R.id.limit_edit);
			ed_limit.setVisibility(View.GONE);
			TextView positivebutton = (TextView) layout
					.findViewById(R.id.textview_save_button);
			Title.setText("使用方法");
			Message.setText("请将手机横放在脖子后面,按照标准的蹲起方式运动,不要将屏幕关闭");
			positivebutton.setText("我知道了");
			positivebutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			// The dialog is not cancelable, so only the button closes it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Restores the state used during a group: only the start label shows, now reading "长按暂停", and
	 * a long press on it closes the group.
	 */
	void showStartButton() {
		textview_start_btn.setVisibility(View.VISIBLE);
		textview_start_btn.setLongClickable(true);
		textview_gon_on_btn.setVisibility(View.GONE);
		textview_end_btn.setVisibility(View.GONE);
	}

	/**
	 * Switches to the paused state after a long press, with the go-on and end buttons replacing
	 * the start label.
	 */
	void hideStartButton() {
		textview_start_btn.setVisibility(View.GONE);
		textview_start_btn.setText("长按暂停");
		textview_start_btn.setLongClickable(true);
		textview_gon_on_btn.setVisibility(View.VISIBLE);
		textview_end_btn.setVisibility(View.VISIBLE);
	}

	void pauseThePushUp() {

	}

	/**
	 * Countdown value: 1 to 5 while counting down, 0 when idle. The long press sets it to 0 and
	 * go-on sets it to 5.
	 */
	private int timer5 = 5;
	private Handler mHandler_timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Once started, this loop posts itself every second for the life of the activity
				// and acts only while timer5 is between 1 and 5, so changing timer5 is enough to
				// start or stop a countdown.
				if (timer5 <= 5 & timer5 > 0) {
					timer5();
				}
				mHandler_timer.sendEmptyMessageDelayed(1, 1000);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows and speaks the current digit, then decrements it. Starting from 5, the ticks show 5,
	 * 4, 3, 2 and 1; the tick that speaks 1 also sets isRunning and hides the digit in the same
	 * call.
	 */
	private void timer5() {
		textview_number5.setVisibility(View.VISIBLE);
		textview_number5.setText(String.valueOf(timer5));
		playSound(String.valueOf(timer5));
		timer5--;
		if (timer5 == 0) {
			isRunning = true;
			if (isFirstStart) {
				isFirstStart = false;
				// mHandler is started only here and only once, because its loop keeps running
				// through pauses and simply skips ticks while isRunning is false.
				mHandler.sendEmptyMessage(1);
			}
			textview_number5.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The first message arrives right after the countdown, so the clock shows 00:00:01
				// as counting begins and then gains one second per tick.
				if (isRunning) {
					updateTime();
				}
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Advances both counters by one second and shows the group time as hours, minutes and seconds,
	 * each padded to two digits: 3725 s shows 01:02:05. Hours are not wrapped at 24.
	 */
	private void updateTime() {
		timeusedinsec++;// 每次加1s
		finaltime++;
		int hour = (int) (timeusedinsec / 3600);
		int minute = (int) ((timeusedinsec / 60)) % 60;
		int second = (int) (timeusedinsec % 60);
		// 0显示小时和分钟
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

	/**
	 * Last readings of each sensor. getRotationMatrix needs both, so each event reuses the other
	 * sensor's last values.
	 */
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	/**
	 * Count for which a sound was last played, so each new rep is announced once even though many
	 * events arrive per rep.
	 */
	double lastcount = 0.0;
	/**
	 * Pitch at the last accepted swing, in degrees. The 45-degree test measures from here, not
	 * from the previous event.
	 */
	float lastvaluez = 0.0f;
	/**
	 * Direction of the current and previous accepted swing: true for a rise in pitch, false for a
	 * drop. lastAboveZero starts true, so the first rise counts only after a drop.
	 */
	boolean isAboveZero = true, lastAboveZero = true;

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Called for every event from all three registered sensors, so the average speed label
		// refreshes at sensor rate, not just once a second. It shows reps per second of the
		// current group, rounded half-up to one decimal: 7 reps in 20 s
		// gives 0.35, shown as 0.4. Zero time or zero reps shows 0.0 instead of dividing.
		if ((int) timeusedinsec != 0 && (int) counter != 0) {
			average_speed = (float) counter / (float) timeusedinsec;
		} else {
			average_speed = 0.0f;
		}
		BigDecimal bd = new BigDecimal(String.valueOf(average_speed));
		BigDecimal bd1 = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		average_speed = bd1.floatValue();
		textview_speed.setText(String.valueOf(average_speed));
		if (isRunning) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = sensorEvent.values;
			}
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = sensorEvent.values;
			}
			float[] values = new float[3];
			float[] R = new float[9];
			SensorManager.getRotationMatrix(R, null, accelerometerValues,
					magneticFieldValues);
			SensorManager.getOrientation(R, values);
			values[0] = (float) Math.toDegrees(values[0]);
			values[1] = (float) Math.toDegrees(values[1]);
			values[2] = (float) Math.toDegrees(values[2]);
			// Folding positive pitch to negative keeps the angle between -90 and 0 degrees, so
			// tilting either way from flat reads the same.
			if (values[1] > 0) {
				values[1] = -values[1];
			}
				// A swing is accepted only when pitch moves more than 45 degrees from the
				// reference. For example, with the reference at 0, a pitch of -50 records a drop
				// and moves the reference to -50; a later pitch of -3 is a rise of 47 after a
				// drop, so counter goes up by one.
				if (Math.abs(values[1] - lastvaluez) > 45) {
				if (values[1] - lastvaluez > 0) {
					isAboveZero = true;
				} else {
					isAboveZero = false;
				}
				lastvaluez = values[1];
				if (isAboveZero && !lastAboveZero) {
					counter++;
				}
				lastAboveZero = isAboveZero;
				textview_counter.setText(String.valueOf((int) counter));
				if (counter != 0.0 && lastcount != counter) {
					// Every tenth rep plays the crack sound; other reps speak the number, or beep
					// once the count is above 100.
					if (counter % 10 == 0) {
						playSound(false);
					} else {
						playSound(true);
					}
					lastcount = counter;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	/**
	 * Only the orientation sensor is checked; if it is missing, a toast explains and the activity
	 * finishes.
	 */
	public void isSensorExist() {
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
			Toast.makeText(ActivitySquat.this, "您的手机不具备传感器，无法使用此功能",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * true plays the number file for the current count, e.g. audio/en1/7.mp3, or the beep once the
	 * count passes 100; false plays the crack sound. Each call creates its own player, released
	 * when playback completes or fails, so sounds may overlap.
	 */
	void playSound(Boolean isbeep) {
		AssetFileDescriptor fileDescriptor = null;
		try {
			if (isbeep) {
				if (counter > 100) {
					fileDescriptor = getResources().getAssets()
							.openFd("audio/beep.mp3");
				} else {
					fileDescriptor = getResources().getAssets().openFd(
							"audio/en1/" + String.valueOf((int) counter)
									+ ".mp3");
				}
			} else {
				fileDescriptor = getResources().getAssets().openFd(
						"audio/secondCrack.mp3");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				return false;
			}
		});
	}

	/**
	 * Plays audio/en1/<number>.mp3 for a countdown digit, using the same play-and-release pattern
	 * as the other playSound.
	 */
	void playSound(String number) {
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = getResources().getAssets()
					.openFd("audio/en1/" + number + ".mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				return false;
			}
		});
	}
	
}

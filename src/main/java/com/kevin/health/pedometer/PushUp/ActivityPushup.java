/*
 * Runs a push-up counting screen: a spoken five-second countdown starts a set, then each rep is
 * counted either from proximity-sensor events or from taps on the central layout, depending on a
 * stored preference. Two self-reposting handlers tick once a second, one driving the countdown
 * through timer5() and one advancing the clock through updateTime() while isRunning is set. A long
 * press on the start button closes a set: its count becomes a chart point, and the per-set counter
 * and clock reset while the session totals finalcounter and finaltime keep growing. The end button
 * averages those totals, writes a row into a per-day database table, updates the stored best count
 * and opens the result screen.
 */
package com.kevin.health.pedometer.PushUp;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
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

/**
 * Implements SensorEventListener so proximity readings reach onSensorChanged, but only between
 * onResume, which registers the listener, and onPause, which unregisters it.
 */
public class ActivityPushup extends Activity implements SensorEventListener {
    TextView textview_speed, textview_mi, textview_text_speed, textview_counter;
    TextView textview_start_btn, textview_gon_on_btn, textview_end_btn;
    TextView textview_time_hour, textview_time_minute, textview_time_second, textview_map_maohao1, textview_map_maohao2;
    RelativeLayout map_view;
    Dialog dialog;
    /**
     * counter is the count for the current set and is reset on each long press; finalcounter is
     * the session total. Both are doubles that are shown cast to int.
     */
    private double counter = 0;
    private double finalcounter = 0;
    private float average_speed = 0;
    /**
     * timeusedinsec is the current set's seconds, shown on the clock; finaltime is the session's
     * seconds, used for the final speed and the database row.
     */
    private long timeusedinsec = 0;
    private long finaltime = 0;
    /**
     * Numbers the closed sets and doubles as each chart entry's x index; index 0 holds the stored
     * best count, so the first set lands at index 1.
     */
    private int groupcount = 0;
    TextView textview_number5;
    LineChart chart_PushUpData;
    /**
     * Parallel to xVals: label i in xVals belongs to the entry with x index i. xVals is only
     * created in init_LineChart, which must run before any long press adds to it.
     */
    ArrayList<Entry> yVals = new ArrayList<>();
    ArrayList<String> xVals;
    /**
     * isFirstStart lets the clock loop be started exactly once; isRunning gates both counting and
     * clock ticks.
     */
    private boolean isFirstStart = true;
    private boolean isRunning = false;
    private Typeface tf;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private SharedPreferences isSensorCount;
    private SharedPreferences mPushUpMaxCount;
    private SharedPreferences isFirstUsePushup;
    CircularImageView img_settings, img_history, img_speed;
    PowerManager.WakeLock mWakeLock;
    /**
     * Time of the last back press, used for the two-press exit.
     */
    private long exitTime = 0;
    /**
     * Countdown loop. Once the first start click posts it, it reposts itself every second until
     * onDestroy. It only acts while timer5 is between 1 and 5, so "go on" can restart a countdown
     * just by setting timer5 back to 5.
     */
    private Handler mHandler_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (timer5 <= 5 & timer5 > 0) {
                        timer5();
                    }
                    // Reposting outside the check keeps the loop alive between sets, when timer5
                    // sits at 0.
                    mHandler_timer.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };
    /**
     * Counts 5 down to 1 during a countdown; 0 means no countdown is in progress.
     */
    private int timer5 = 5;

    /**
     * Clock loop, first posted by timer5() when the first countdown ends. It keeps ticking while
     * paused, but only calls updateTime while a set is running.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isRunning) {
                        updateTime();
                    }
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is built before initView, because on first use initView opens the settings
        // dialog.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pushup);
        initView();
        init_LineChart();
        init_Sensor();
        isSensorExist();
        init_ScreenDim();
    }

    private void initView() {
        // Three private preference files, each holding a single key of the same name.
        isSensorCount = getSharedPreferences("isSensorCount", 0);
        mPushUpMaxCount = getSharedPreferences("mPushUpMaxCount", 0);
        isFirstUsePushup = getSharedPreferences("isFirstUsePushup", 0);
        // Alpha 0 makes the tint fully transparent.
        setStatusBarTint(this, Color.argb(0, 59, 59, 59));
        //放圖層等控件的
        map_view = (RelativeLayout) findViewById(R.id.RelativeL_mapview);
        //文字控件
        textview_speed = (TextView) findViewById(R.id.textview_pushup_speed);
        textview_counter = (TextView) findViewById(R.id.textview_pushup_distance);
        textview_time_hour = (TextView) findViewById(R.id.textview_map_time_hour);
        textview_time_minute = (TextView) findViewById(R.id.textview_map_time_minute);
        textview_time_second = (TextView) findViewById(R.id.textview_map_time_second);
        textview_start_btn = (TextView) findViewById(R.id.textview_pushup_start_button);
        textview_gon_on_btn = (TextView) findViewById(R.id.textview_pushup_go_on_button);
        textview_end_btn = (TextView) findViewById(R.id.textview_pushup_end_button);
        textview_text_speed = (TextView) findViewById(R.id.textview_pushup_speed);
        textview_map_maohao1 = (TextView) findViewById(R.id.textview_map_maohao1);
        textview_map_maohao2 = (TextView) findViewById(R.id.textview_map_maohao2);
        textview_number5 = (TextView) findViewById(R.id.number5);
        //圖层控件btn
        img_settings = (CircularImageView) findViewById(R.id.img_pushup_settings);
        img_history = (CircularImageView) findViewById(R.id.img_pushup_history);
        img_speed = (CircularImageView) findViewById(R.id.img_pushup_speed);

        // Long-click starts off so a long press before the first start cannot close an empty set.
        textview_start_btn.setLongClickable(false);
        textview_start_btn.setText("开始");
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);


        // Tap counting works only when isSensorCount is false; its default of true means sensor
        // mode. The speed is computed before the increment, so it reflects the taps up to the
        // previous one.
        map_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isSensorCount.getBoolean("isSensorCount", true)) {

                } else {
                    if ((int) timeusedinsec != 0 && (int) counter != 0) {
                        // The zero checks avoid dividing by zero. For example, 12 reps over 30
                        // seconds gives 0.4.
                        average_speed = (float) ((int) counter) / ((int) timeusedinsec);
                    } else {
                        average_speed = 0;
                    }
                    // Building the BigDecimal from the String form rounds the shown decimal value
                    // half up to one place, so 0.25 becomes 0.3 and 7/30 = 0.2333 becomes 0.2.
                    BigDecimal b = new BigDecimal(String.valueOf(average_speed));
                    float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    average_speed = f1;
                    textview_speed.setText(String.valueOf(average_speed));
                    if (isRunning) {
                        counter++;
                        // Every tenth rep plays the crack sound; other reps play the spoken-number
                        // clip.
                        if (counter % 10 == 0.0) {
                            playSound(false);
                        } else {
                            playSound(true);
                        }
                        finalcounter++;
                        textview_counter.setText(String.valueOf((int) counter));
                    }
                }
            }
        });
        //开始
        textview_start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only for the very first start. Later sets resume through the go-on button,
                // and the label check keeps taps on the renamed button from posting a second
                // countdown loop.
                if (!isRunning && isFirstStart && textview_start_btn.getText().toString().equals("开始")) {
                    // The first tick comes a second later with timer5 at 5, so the countdown
                    // speaks 5, 4, 3, 2, 1 over five ticks and sets isRunning on the fifth.
                    mHandler_timer.sendEmptyMessageDelayed(1, 1000);
                    textview_start_btn.setText("长按暂停");
                    textview_start_btn.setClickable(false);
                    textview_start_btn.setLongClickable(true);
                }
            }
        });
        //暂停
        textview_start_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Ignores a long press made before the start click has renamed the button.
                if (!textview_start_btn.getText().toString().equals("开始")) {
                    if (isRunning) {
                        isRunning = false;
                    }
                    // A pause during the countdown ends it; "go on" starts a new one.
                    timer5 = 0;
                    textview_number5.setVisibility(View.GONE);
                    groupcount++;
                    hideStartButton();
                    // Adds the x label for the set just closed, such as 2组 for the second set.
                    xVals.add(String.valueOf(groupcount) + "组");
                    // Reads the count from the display, which holds the same value as (int)
                    // counter.
                    yVals.add(new Entry(Float.valueOf(textview_counter.getText().toString()), groupcount));
                    // Rebuilds the whole chart from both lists each time a set is added.
                    setLineData(yVals);
                    // -1 makes the updateTime() call below bump it to 0, so the display shows
                    // 00:00:00 for the next set.
                    timeusedinsec = -1;
                    updateTime();
                    finaltime--; // the reset is no second of the session
                    counter = 0;
                    textview_counter.setText("0");
                }
                // Returning false lets the normal click also fire after the long-press. The click
                // handler ignores it because the label no longer reads "开始" by then.
                return false;
            }
        });
        //继续
        textview_gon_on_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting timer5 to 5 lets the still-running countdown loop speak a new countdown.
                // timer5() then sets isRunning without starting a second clock loop, because
                // isFirstStart is already false.
                if (!isRunning) {
                    timer5 = 5;
                    // The start button reappears with the label that hideStartButton set, so its
                    // click handler ignores taps and only a long press has an effect.
                    showStartButton();
                }
            }
        });
        //结束
        textview_end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float finalspeed;
                // Reps per second over the whole session. For example, 30 reps in 60 seconds gives
                // 0.5.
                if ((int) finaltime != 0 && (int) finalcounter != 0) {
                    finalspeed = (float) finalcounter / finaltime;
                } else {
                    finalspeed = 0;
                }
                BigDecimal b = new BigDecimal(String.valueOf(finalspeed));
                float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                Time t = new Time();
                t.setToNow();
                // The table name joins year, month and day, month and day padded to two digits.
                // For example, 2015-1-11 gives kevin20150111 and 2015-11-1 gives kevin20151101.
                String CREATE_TBL = " create table kevin" + t.format("%Y%m%d") + "(_id integer primary key autoincrement,time text,step text,runtime text,runcount text,runspeed text,pushuptime text,pushupcount text,pushupspeed text,situptime text ,situpcount text,situpspeed text,pulluptime text,pullupcount text,pullupspeed text,squattime text,squatcount text,squatspeed text,skiptime text,skipcount text,skipspeed text,add1time text,add1count text,add1speed text,add2time text,add2count text,add2speed text,add3time text,add3count text,add3spedd text,add4time text,add4count text,add4speed text)";
                // The table is created only once per day; later sessions that day insert more rows
                // into the same table.
                DB helper = new DB(getApplicationContext());
                if (!DB.tableExits("kevin" + t.format("%Y%m%d"), helper.getReadableDatabase())) {
                    helper.excuteSQL(CREATE_TBL);
                }
                String tablename = "kevin" + t.format("%Y%m%d");
                // Stores the current time in milliseconds, the session seconds, the total as a
                // double's String such as "30.0", and the rounded speed.
                helper.insertPushUpValueInTable_kevinyearmonthday(System.currentTimeMillis(), finaltime, String.valueOf(finalcounter), String.valueOf(f1), helper, tablename);

                Intent intent = new Intent();
                intent.putExtra("resultType", HealthConstant.RESULT_PUSHUP);
                intent.putExtra("pushup_count", String.valueOf(finalcounter));
                // The best count is replaced only when strictly exceeded, and it is stored
                // truncated to int.
                if (finalcounter > mPushUpMaxCount.getInt("mPushUpMaxCount", 0)) {
                    mPushUpMaxCount.edit().putInt("mPushUpMaxCount", (int) finalcounter).commit();
                }
                // The end button reuses the clock display to format the session total.
                // updateTime() adds one second first, so the clock is set one below finaltime.
                timeusedinsec = finaltime - 1;
                // For example, with finaltime at 75, the clock is set to 74 and updateTime makes
                // it 75, so the display reads 00:01:15.
                updateTime();
                intent.putExtra("pushup_time", textview_time_hour.getText().toString() + ":" + textview_time_minute.getText().toString() + ":" + textview_time_second.getText().toString());
                intent.putExtra("pushup_speed", String.valueOf(f1));
                intent.setClass(ActivityPushup.this, Activity_ResultShow.class);
                startActivity(intent);
                // Finishing means going back from the result screen does not return to this
                // finished session.
                finish();

            }
        });
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingDialog();
            }
        });
        img_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("resultType", HealthConstant.RESULT_PUSHUP);
                intent.setClass(ActivityPushup.this, ActivityCalendar.class);
                startActivity(intent);
            }
        });
        // The flag is written before the dialog opens, so the dialog appears only on the first
        // visit even if no choice is made.
        if (isFirstUsePushup.getBoolean("isFirstUsePushup", true)) {
            isFirstUsePushup.edit().putBoolean("isFirstUsePushup", false).commit();
            openSettingDialog();
        }
    }

    /**
     * Sets up a chart that ignores touch, hides both y axes and the legend, and uses the asset
     * font for the x-axis labels.
     */
    private void init_LineChart() {
        chart_PushUpData = (LineChart) findViewById(R.id.chart_line_pushup);
        chart_PushUpData.setDescription("");
        chart_PushUpData.setHighlightEnabled(false);
        chart_PushUpData.setTouchEnabled(false);
        chart_PushUpData.setDragEnabled(true);
        chart_PushUpData.setScaleEnabled(!true);
        chart_PushUpData.setPinchZoom(!true);
        chart_PushUpData.setDrawGridBackground(false);
        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        XAxis x = chart_PushUpData.getXAxis();
        x.setTypeface(tf);
        x.setEnabled(true);
        YAxis y = chart_PushUpData.getAxisLeft();
        y.setTypeface(tf);
        y.setLabelCount(5);
        y.setEnabled(false);
        YAxis yRight = chart_PushUpData.getAxisRight();
        yRight.setEnabled(false);
        xVals = new ArrayList<String>();
        // The empty label pairs with the best-count entry at index 0.
        xVals.add("");
        // first point shows the best count so far
        yVals.add(new Entry(mPushUpMaxCount.getInt("mPushUpMaxCount", 0), 0));
        setLineData(yVals);
        Legend id = chart_PushUpData.getLegend();
        id.setEnabled(false);
        chart_PushUpData.animateXY(2000, 2000);
        chart_PushUpData.invalidate();
    }

    /**
     * Wraps the given entries and the shared xVals in a new cubic line dataset and replaces the
     * chart's data with it.
     */
    private void setLineData(ArrayList<Entry> yVals) {
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleSize(5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.rgb(104, 241, 175));
        set1.setFillColor(ColorTemplate.getHoloBlue());

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setValueTypeface(tf);
        data.setValueTextSize(10f);
        data.setValueTextColor(this.getResources().getColor(R.color.pushup_text_blue));
        data.setDrawValues(false);
        // set data
        chart_PushUpData.setData(data);
        // Values were just switched off on the data, so this flip turns them on for each dataset.
        for (DataSet<?> set : ((LineData) chart_PushUpData.getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) chart_PushUpData.getData()).getDataSets();
        for (LineDataSet i : sets) {
            // Flips each dataset's fill from whatever state it has.
            if (i.isDrawFilledEnabled())
                i.setDrawFilled(false);
            else
                i.setDrawFilled(true);
        }
        chart_PushUpData.invalidate();
    }

    private void init_Sensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Returns null on a device without a proximity sensor; isSensorExist reacts to that case.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    private void init_ScreenDim() {
        PowerManager mManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held from onResume to onPause, so the screen stays on, dimmed, during a session.
        mWakeLock = mManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    /**
     * Switches the readouts and the speed icon to the blue scheme; textModUI switches them back to
     * gray.
     */
    private void mapModUI() {
        textview_counter.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_speed.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_text_speed.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_mi.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_time_hour.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_map_maohao1.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_time_minute.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_map_maohao2.setTextColor(getResources().getColor(R.color.map_textview_blue));
        textview_time_second.setTextColor(getResources().getColor(R.color.map_textview_blue));
        img_speed.setImageResource(R.drawable.speed_blue);
    }

    private void textModUI() {
        textview_counter.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_speed.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_text_speed.setTextColor(getResources().getColor(R.color.map_textview_gray_dark));
        textview_mi.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_time_hour.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_map_maohao1.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_time_minute.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_map_maohao2.setTextColor(getResources().getColor(R.color.map_textview_gray));
        textview_time_second.setTextColor(getResources().getColor(R.color.map_textview_gray));
        img_speed.setImageResource(R.drawable.speed);
    }

    @Override
    protected void onPause() {
        // Pairs with the acquire and register calls in onResume, so sensor events stop while the
        // screen is paused.
        mWakeLock.release();
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWakeLock.acquire();
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so neither self-reposting loop keeps running or touches views after
        // destroy.
        mHandler_timer.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press shows a toast and records the time; a second press within 2000
            // ms finishes. The key is consumed in both cases.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出俯卧撑模式", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //状态栏染色
    public static void setStatusBarTint(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    @TargetApi(19)
    //透明状态栏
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

    /**
     * The isShowing guard keeps dialogs from stacking. Each button stores its mode and dismisses
     * the dialog, and because it cannot be cancelled, a choice is required. Both counting paths
     * read the preference on every event, so the new mode applies at once.
     */
    void openSettingDialog() {
        if (!dialog.isShowing()) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.dialogview_two_button, null);
            TextView Title = (TextView) layout.findViewById(R.id.Alert_Dialog_Title_SlideMenu);
            TextView Message = (TextView) layout.findViewById(R.id.Alert_Dialog_Message_SlideMenu);
            TextView positivebutton = (TextView) layout.findViewById(R.id.textview_positive_button);
            TextView negativebutton = (TextView) layout.findViewById(R.id.textview_negative_button);
            // The message describes whichever mode is currently stored.
            Title.setText("本功能有两种计数方式");
            if (isSensorCount.getBoolean("isSensorCount", true)) {
                Message.setText("当前是传感器记数,俯卧撑时,请贴近手机的距离传感器");
            } else {
                Message.setText("当前是触摸屏记数,俯卧撑时,请触碰手机的触摸屏");
            }
            positivebutton.setText("传感器计数");
            negativebutton.setText("触摸屏计数");
            positivebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSensorCount.edit().putBoolean("isSensorCount", true).commit();
                    dialog.dismiss();
                }
            });
            negativebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSensorCount.edit().putBoolean("isSensorCount", false).commit();
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shown while a set runs: only the start button, now used for its long press.
     */
    void showStartButton() {
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_start_btn.setLongClickable(true);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);
    }

    /**
     * Shown between sets: go-on and end appear while start is hidden.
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
     * One countdown tick: shows and speaks the current number, then decrements it.
     */
    private void timer5() {
        textview_number5.setVisibility(View.VISIBLE);
        textview_number5.setText(String.valueOf(timer5));
        playSound(String.valueOf(timer5));
        timer5--;
        if (timer5 == 0) {
            isRunning = true;
            if (isFirstStart) {
                // This first clock message is handled at once, so the clock reads 00:00:01 as the
                // first set begins; later sets reuse the loop's existing one-second rhythm.
                mHandler.sendEmptyMessage(1);
                isFirstStart = false;
            }
            textview_number5.setVisibility(View.GONE);
        }
    }

    /**
     * Bumps both the set and the session seconds, then splits the set seconds for the clock. For
     * example, 3725 gives hour 1, minute 62 % 60 = 2 and second 5, shown as 01:02:05.
     */
    private void updateTime() {
        timeusedinsec++;
        finaltime++;
        int hour = (int) (timeusedinsec / 3600);
        int minute = (int) (timeusedinsec / 60) % 60;
        int second = (int) (timeusedinsec % 60);
        if (hour < 10) {
            // Adding a char to a String concatenates them, so this pads single digits with a
            // leading zero.
            textview_time_hour.setText('0' + String.valueOf(hour));
        } else {
            textview_time_hour.setText(String.valueOf(hour));
        }
        if (minute < 10) {
            textview_time_minute.setText('0' + String.valueOf(minute));
        } else {
            textview_time_minute.setText(String.valueOf(minute));
        }
        if (second < 10) {
            textview_time_second.setText('0' + String.valueOf(second));
        } else {
            textview_time_second.setText(String.valueOf(second));
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (isSensorCount.getBoolean("isSensorCount", true)) {
            if ((int) timeusedinsec != 0 && (int) counter != 0) {
                average_speed = (float) counter / timeusedinsec;
            } else {
                average_speed = 0;
            }
            BigDecimal b = new BigDecimal(String.valueOf(average_speed));
            float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            average_speed = f1;
            textview_speed.setText(String.valueOf(average_speed));
            if (isRunning)
                if (sensorEvent.values[0] <= 5) {
                    counter++;
                    if (counter % 10 == 0.0) {
                        playSound(false);
                    } else {
                        playSound(true);
                    }
                    finalcounter++;
                    textview_counter.setText(String.valueOf((int) counter));
                }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * With true, it plays the spoken clip for the current count up to 100 (for example 37 plays
     * audio/en1/37.mp3) and a beep above 100. With false, it plays the crack sound.
     */
    void playSound(Boolean isbeep) {
        AssetFileDescriptor fd = null;
        try {
            if (isbeep == true) {
                if (counter > 100) {
                    fd = this.getResources().getAssets().openFd("audio/beep.mp3");
                } else {
                    fd = this.getResources().getAssets().openFd("audio/en1/" + String.valueOf((int) counter) + ".mp3");
                }
            } else {
                fd = this.getResources().getAssets().openFd("audio/secondCrack.mp3");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new player is made for each sound and released on completion or error, so overlapping
        // sounds each own their player.
        final MediaPlayer mp = new MediaPlayer();
        try {
            // The offset and length select the clip inside the packaged assets; the descriptor is
            // closed once the player has it, and prepare runs synchronously.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return false;
            }
        });
    }

    /**
     * Hides the settings button's container when no proximity sensor exists, which removes the way
     * to open the count-mode dialog later.
     */
    public void isSensorExist() {
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            ((View) img_settings.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Used by the countdown to play audio/en1/5.mp3 down to 1.mp3, with the same player setup and
     * release as the rep sounds.
     */
    void playSound(String number) {
        AssetFileDescriptor fd = null;
        try {
            fd = this.getResources().getAssets().openFd("audio/en1/" + number + ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        //监听bofangcuowu
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return false;
            }
        });
    }
}

/*
 * Counts sit-ups from the phone's roll angle and keeps the screen on while it does. The work is
 * split into groups separated by long-press pauses, and the session is saved to a daily table at
 * the end. A five-second countdown driven by mHandler_timer sets isRunning. After that, mHandler
 * advances the clock through updateTime once a second, and onSensorChanged turns large roll swings
 * into counts and plays a clip for each one. Each pause adds the group's count to finalcounter,
 * adds a point to the line chart, and resets the group counter and clock, while finaltime keeps
 * the session total. The end button computes the session rate, stores it through DB, raises the
 * saved best count, and passes the figures to the result screen.
 */
package com.kevin.health.pedometer.SitUP;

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

public class ActivitySitup extends Activity implements SensorEventListener {

    /**
     * Repetitions in the current group; it only grows by whole steps and is set back to zero at
     * each long-press pause.
     */
    private double counter = 0;
    private double counter1 = 0;
    private double counter2 = 0;
    private double counter3 = 0;
    private double counter4 = 0;
    /**
     * Session total: the sum of the group counters, added at each long press, so a group that was
     * never paused is not included. It is written to the database and passed to the result screen.
     */
    private double finalcounter = 0;
    /**
     * Repetitions per second of the current group, rounded to one decimal place and shown in
     * textview_speed.
     */
    private float average_speed = 0;
    /**
     * Seconds in the current group, shown in the time fields; finaltime below is incremented
     * alongside it but is never reset, so it counts the whole session.
     */
    private long timeusedinsec = 0;
    private long finaltime = 0;
    /**
     * Number of groups closed by a long press; it is also the x index of each group's chart point,
     * because index 0 holds the saved best count.
     */
    private int groupcount = 0;

    PowerManager.WakeLock mWakeLock;
    TextView textview_speed, textview_counter;
    LineChart chart_PushUpData;
    private Typeface tf;
    ArrayList<String> xVals;
    private ArrayList<Integer> pushup_data;
    ArrayList<Entry> yVals = new ArrayList<>();
    CircularImageView img_history, img_speed;
    TextView textview_time_hour, textview_time_minute, textview_time_second, textview_start_btn, textview_gon_on_btn, textview_end_btn;
    TextView textview_text_speed, textview_map_maohao1, textview_map_maohao2, textview_number5, textview_mi;
    Dialog dialog;

    private SharedPreferences mSitupMaxCount;
    private SharedPreferences isFirstUseSitup;
    /**
     * Cleared by timer5 when the first countdown ends, so mHandler's one-second loop is started
     * only once; the start click also requires it to be true.
     */
    private boolean isFirstStart = true; // 首次进入判断
    /**
     * True from the end of a countdown until the next long press; it gates both counting in
     * onSensorChanged and clock ticks in mHandler.
     */
    private boolean isRunning = false;
    private boolean isUp1 = false;
    private boolean isUp2 = false;
    private boolean isUp3 = false;
    private boolean isUp4 = false;


    /**
     * Time of the last back press, used by onKeyDown to require a second press within two seconds.
     */
    private long exitTime = 0;
    /**
     * Once started, this loop re-posts itself every second for the life of the activity. timer5
     * only runs while the value is 1 to 5, so setting timer5 back to 5 restarts a countdown
     * without posting a new message.
     */
    private Handler mHandler_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                if (timer5 > 0 & timer5 <= 5)
                    timer5();
                mHandler_timer.sendEmptyMessageDelayed(1, 1000);
                break;
            }
        }
    };
    /**
     * Countdown value: 5 before a countdown, 1 to 5 while counting down, and 0 while running or
     * paused.
     */
    private int timer5 = 5;

    /**
     * Started once by timer5; it keeps ticking during pauses, but only calls updateTime while
     * isRunning is set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                if (isRunning)
                    updateTime();
                mHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            }
        }
    };
    private SensorManager mSensorManager;
    /**
     * Accelerometer, magnetic field and orientation sensors, all registered in onResume. Only the
     * first two feed the roll calculation.
     */
    private Sensor aSensor, mSensor, mOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_situp);
        initView();
        init_LineChart();
        init_Sensor();
        isSensorExist();
        init_ScreenDim();
    }

    private void initView() {
        // Mode 0 is private to the app; one file holds the best count and the other the first-use
        // flag.
        mSitupMaxCount = getSharedPreferences("mSitupMaxCount", 0);
        isFirstUseSitup = getSharedPreferences("isFirstUseSitup", 0);
        // The alpha is 0, so the tint laid behind the status bar is fully transparent.
        setStatusBarTint(this, Color.argb(0, 59, 59, 59));

        /** text */
        textview_speed = (TextView) findViewById(R.id.textview_situp_speed);
        textview_counter = (TextView) findViewById(R.id.textview_situp_distance);
        textview_time_hour = (TextView) findViewById(R.id.textview_map_time_hour);
        textview_time_minute = (TextView) findViewById(R.id.textview_map_time_minute);
        textview_time_second = (TextView) findViewById(R.id.textview_map_time_second);
        textview_start_btn = (TextView) findViewById(R.id.textview_situp_start_button);
        textview_gon_on_btn = (TextView) findViewById(R.id.textview_situp_go_on_button);
        textview_end_btn = (TextView) findViewById(R.id.textview_situp_end_button);
        textview_text_speed = (TextView) findViewById(R.id.textview_situp_speed);
        textview_map_maohao1 = (TextView) findViewById(R.id.textview_map_maohao1);
        textview_map_maohao2 = (TextView) findViewById(R.id.textview_map_maohao2);
        textview_number5 = (TextView) findViewById(R.id.number5);

        /** imagebutton */
        img_history = (CircularImageView) findViewById(R.id.img_situp_history);
        img_speed = (CircularImageView) findViewById(R.id.img_situp_speed);

        /** set listener */
        textview_start_btn.setLongClickable(false);
        textview_start_btn.setText("开始");
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);
        // The click is accepted only on the very first start, while the label still shows the
        // initial text. It posts the first countdown tick one second later, then switches the
        // label to the long-press text and turns off plain clicks, so later groups start from the
        // go-on button.
        textview_start_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRunning)
                    return;
                if (!isFirstStart || !textview_start_btn.getText().toString().equals("开始")) {
                    return;
                } else {
                    mHandler_timer.sendEmptyMessageDelayed(1, 1000);
                    textview_start_btn.setText("长按暂停");
                    textview_start_btn.setClickable(false);
                    textview_start_btn.setLongClickable(true);

                }

            }

        });
        // A long press is ignored before the first start. Otherwise it closes the current group:
        // it stops counting, records the group, and resets the group state.
        textview_start_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (textview_start_btn.getText().toString().equals("开始"))
                    return false;

                if (isRunning) {
                    isRunning = false;
                }
                // A pause during the countdown ends it; "go on" starts a new one.
                timer5 = 0;
                textview_number5.setVisibility(View.GONE);
                // Group totals are collected here before the counters are cleared further down.
                finalcounter += counter;
                groupcount++;

                hideStartButton();

                // Each group adds an x label made of its number and a suffix, and a point whose
                // value is read back from the counter text, which shows (int) counter. Example:
                // the third group of 12 adds the point (12, 3).
                xVals.add(String.valueOf(groupcount) + "组");
                yVals.add(new Entry(Float.valueOf(textview_counter.getText().toString()), groupcount));
                setLineData(yVals);
                // Setting -1 makes updateTime increment the value to 0, so the clock shows
                // 00:00:00 for the next group.
                timeusedinsec = -1;
                updateTime();
                finaltime--; // the reset is no second of the session
                counter = 0;
                counter1 = 0;
                counter2 = 0;
                counter3 = 0;
                counter4 = 0;
                textview_counter.setText("0");

                // Returning false leaves the press unconsumed; a click that follows returns early
                // because the label no longer reads the start text.
                return false;
            }

        });
        // Resetting timer5 lets the still-running timer loop count down again; showing the start
        // button again lets a long press close the next group.
        textview_gon_on_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRunning)
                    return;

                timer5 = 5;
                showStartButton();
            }
        });
        textview_end_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Session repetitions per second, set to zero when either whole part is zero.
                // Example: finalcounter 45 over finaltime 90 gives 0.5.
                float speed = (int) finaltime == 0 || (int) finalcounter == 0 ? 0 : (float) finalcounter / finaltime;
                // Goes through the float's string form and rounds half up to one decimal place.
                // Example: 0.45 becomes 0.5, and 0.333 becomes 0.3.
                speed = new BigDecimal(String.valueOf(speed)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                Time ti = new Time();
                ti.setToNow();

                // One table per day, named from the year, 1-based month and day of month, the
                // month and day padded to two digits.
                String CREATE_TBL = " create table kevin" + ti.format("%Y%m%d") + "(_id integer primary key autoincrement,"
                        + "time text,step text,runtime text,runcount text,runspeed text,pushuptime text,pushupcount text,pushupspeed text,situptime text ,"
                        + "situpcount text,situpspeed text,pulluptime text,pullupcount text,pullupspeed text,squattime text,squatcount text,"
                        + "squatspeed text,skiptime text,skipcount text,skipspeed text,add1time text,add1count text,add1speed text,"
                        + "add2time text,add2count text,add2speed text,add3time text,add3count text,add3spedd text,add4time text,add4count text,add4speed text" + ")";
                // The table is created only when the existence check fails, so a second session on
                // the same day adds a row to the existing table.
                DB helper = new DB(getApplicationContext(), CREATE_TBL);
                if (!DB.tableExits("kevin" + ti.format("%Y%m%d"), helper.getReadableDatabase()))
                    helper.excuteSQL(CREATE_TBL);
                String tablename = "kevin" + ti.format("%Y%m%d");
                // Stores the current time in milliseconds, the session length in seconds, and the
                // count and speed as strings.
                helper.insertSitUpValueInTable_kevinyearmonthday(System.currentTimeMillis(), finaltime, String.valueOf(finalcounter), String.valueOf(speed), helper, tablename);// 开始插入数据

                Intent intent = new Intent();
                intent.putExtra("resultType", HealthConstant.RESULT_SITUP);

                intent.putExtra("situp_count", String.valueOf(finalcounter));
                // The stored best is only ever raised. It is saved as an int, so a fractional part
                // would be cut off.
                if (finalcounter > mSitupMaxCount.getInt("mSitupMaxCount", 0)) {
                    mSitupMaxCount.edit().putInt("mSitupMaxCount", (int) finalcounter).commit();
                }

                // Setting the timer one below the session total before updateTime makes the time
                // fields show the whole session, and that text is passed to the result screen.
                timeusedinsec = finaltime - 1;
                updateTime();
                intent.putExtra("situp_time", textview_time_hour.getText().toString() + ":" + textview_time_minute.getText().toString() + ":"
                        + textview_time_second.getText().toString());
                intent.putExtra("situp_speed", String.valueOf(speed));
                intent.setClass(ActivitySitup.this, Activity_ResultShow.class);
                startActivity(intent);
                // Finishing here means that pressing back on the result screen does not return to
                // a completed session.
                ActivitySitup.this.finish();
            }
        });
        // Opens the calendar history with the same result type that the end button uses, so it
        // shows sit-up records.
        img_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("resultType", HealthConstant.RESULT_SITUP);
                intent.setClass(ActivitySitup.this, ActivityCalendar.class);
                startActivity(intent);
            }
        });
        // The flag is written before the dialog opens, so the instructions appear only while the
        // preference still holds its default.
        if (isFirstUseSitup.getBoolean("isFirstUseSitup", true)) {
            isFirstUseSitup.edit().putBoolean("isFirstUseSitup", false).commit();
            openFirstUseDialog();
        }
    }

    /**
     * Builds the chart once. Point 0 is the best count saved in preferences and has an empty x
     * label, so the first group's point lands at index 1. Touch is off, which also blocks the drag
     * that is enabled here.
     */
    private void init_LineChart() {
        chart_PushUpData = (LineChart) findViewById(R.id.chart_line_pushup);
        // 设置表格上的文字描述
        chart_PushUpData.setDescription("");
        chart_PushUpData.setHighlightEnabled(false);

        // 设置是否可以触摸
        chart_PushUpData.setTouchEnabled(false);

        // 是否可以拖拽
        chart_PushUpData.setDragEnabled(true);

        // 是否可以缩放
        chart_PushUpData.setScaleEnabled(false);
        chart_PushUpData.setPinchZoom(false);

        // 设置表格背景
        chart_PushUpData.setDrawGridBackground(false);

        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // 表格坐标横轴
        XAxis x = chart_PushUpData.getXAxis();
        x.setTypeface(tf);
        x.setEnabled(true);
        // 表格坐标左侧纵轴
        YAxis y = chart_PushUpData.getAxisLeft();
        y.setTypeface(tf);
        y.setLabelCount(5);
        y.setEnabled(false);

        chart_PushUpData.getAxisRight().setEnabled(false);

        // xVals and yVals stay index-aligned: every group adds exactly one label and one entry.
        xVals = new ArrayList<String>();
        xVals.add("");

        yVals.add(new Entry(mSitupMaxCount.getInt("mSitupMaxCount", 0), 0));
        setLineData(yVals);
        Legend l = chart_PushUpData.getLegend();
        l.setEnabled(false);

        // 表格的动画效果
        chart_PushUpData.animateXY(2000, 2000);

        chart_PushUpData.invalidate();
    }

    /**
     * Rebuilds the whole data set from the list on every call. Each call starts from a fresh set,
     * so the toggles below always produce the same result: values are shown (set false, then
     * flipped), and fill is flipped from the data set's default.
     */
    private void setLineData(ArrayList<Entry> yVals) {
        LineDataSet set1;
        set1 = new LineDataSet(yVals, "DataSet 1");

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
        data.setValueTextColor(getResources().getColor(R.color.situp_text_blue));
        data.setDrawValues(false);
        // set data
        chart_PushUpData.setData(data);

        for (LineDataSet set : ((LineData) chart_PushUpData.getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) chart_PushUpData.getData()).getDataSets();

        for (LineDataSet set : sets) {
            if (set.isDrawFilledEnabled())
                set.setDrawFilled(false);
            else
                set.setDrawFilled(true);
        }
        chart_PushUpData.invalidate();
    }

    /**
     * getDefaultSensor returns null when the device lacks a sensor; only the orientation sensor is
     * checked afterwards, in isSensorExist.
     */
    private void init_Sensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    }

    /**
     * A dim-screen wake lock keeps the screen on during exercise. It is acquired in onResume and
     * released in onPause, so each acquire is paired with a release.
     */
    private void init_ScreenDim() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    /**
     * Returns the controls to the counting layout: only the long-press button is visible.
     */
    void showStartButton() {
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_start_btn.setLongClickable(true);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);
    }

    /**
     * Pause layout: the go-on and end buttons replace the start button, whose label is already set
     * for the next group.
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

    private void mapModUI() { // 地图模式下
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

    private void textModUI() { // 文字模式下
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
        // Releasing the lock and unregistering here means no repetitions are counted while the
        // activity is in the background.
        mWakeLock.release();
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWakeLock.acquire();
        // Events from any of the three sensors call onSensorChanged, and each event recomputes the
        // displayed speed.
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the pending self-posted messages so neither loop keeps running or touches views
        // after destruction.
        mHandler_timer.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records the time; a second press within 2000 ms
        // finishes the activity without saving the session.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出仰卧起坐模式", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On API 19 and above, the status bar is made translucent first, so the tint colour shows
     * behind it.
     */
    public static void setStatusBarTint(Activity activity, int color) {
        // 创建状态栏的管理实例

        if (android.os.Build.VERSION.SDK_INT >= 19) { // 4.4及以上
            // 透明状态栏
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintColor(color);
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the window's other flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window w = activity.getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        w.setAttributes(winParams);
    }

    /**
     * Reuses the single dialog made in onCreate. The limit field is hidden, and the dialog cannot
     * be cancelled, so only the button closes it.
     */
    void openFirstUseDialog() {
        RelativeLayout layout;
        TextView Title, Message;
        EditText Limit_edit;
        TextView positivebutton;

        if (!dialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(R.layout.dialogview, null);

            Title = (TextView) layout.findViewById(R.id.Alert_Dialog_Title_SlideMenu);
            Message = (TextView) layout.findViewById(R.id.Alert_Dialog_Message_SlideMenu);
            Limit_edit = (EditText) layout.findViewById(R.id.limit_edit);
            Limit_edit.setVisibility(View.GONE);
            positivebutton = (TextView) layout.findViewById(R.id.textview_save_button);
            Title.setText("使用方法");
            Message.setText("请将手机横放在脖子后面,按照标准的仰卧起坐方式运动,不要将屏幕关闭");
            positivebutton.setText("我知道了");
            positivebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The latest readings from each sensor, kept between events so that either event type can
     * rebuild the orientation.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    double lastcount = 0;
    /**
     * Roll at the last accepted swing; it changes only when a swing passes the threshold, so small
     * moves add up across events until they reach it.
     */
    float lastvaluez = 0;
    /**
     * Direction of the latest accepted swing (true means the roll rose), and of the swing before
     * it.
     */
    boolean isAboveZero = true;
    boolean lastAboveZero = true;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The group speed is updated on every sensor event, even while paused, using the casts to
        // int to avoid dividing by zero.
        if ((int) timeusedinsec == 0 || (int) counter == 0)
            average_speed = 0;
        else
            average_speed = (float) counter / timeusedinsec;
        average_speed = new BigDecimal(String.valueOf(average_speed)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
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
            // Combines gravity and the magnetic field into a rotation matrix; getOrientation then
            // gives azimuth, pitch and roll in radians, which are converted to degrees below.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);
            values[0] = (float) Math.toDegrees(values[0]);
            values[1] = (float) Math.toDegrees(values[1]);
            values[2] = (float) Math.toDegrees(values[2]);
            // Folds the roll into the range -180 to 0, so tilting either way from flat reads the
            // same.
            if (values[2] > 0)
                values[2] = -values[2];

            // 侧倾角变化超过60度时判断一次起落
            if (Math.abs(values[2] - lastvaluez) > 60) {
                // Example: with lastvaluez at -10 and a new roll of -80, the difference is -70, so
                // this is a falling swing. If the previous accepted swing was rising, one
                // repetition is counted; a repetition is a rise followed by a fall.
                if (values[2] - lastvaluez > 0)
                    isAboveZero = true;
                else
                    isAboveZero = false;
                lastvaluez = values[2];
                if (!isAboveZero && lastAboveZero) {
                    counter++;
                }
                lastAboveZero = isAboveZero;
                textview_counter.setText(String.valueOf((int) counter));
                // A clip plays once per new count: every tenth repetition plays one clip, and the
                // others play the spoken number through playSound.
                if (counter != 0 && lastcount != counter) {
                    if (counter % 10 == 0)
                        playSound(false);
                    else
                        playSound(true);

                    lastcount = counter;
                }
            }
        }

    }

    /**
     * Called once per second while timer5 is 1 to 5. It shows and speaks the current number, then
     * decrements it. Example: the ticks show 5, 4, 3, 2, 1, and at the fifth tick timer5 reaches 0
     * and counting begins.
     */
    private void timer5() {
        textview_number5.setVisibility(View.VISIBLE);
        textview_number5.setText(String.valueOf(timer5));
        playSound(String.valueOf(timer5));
        timer5--;
        if (timer5 == 0) {
            isRunning = true;
            if (isFirstStart) {
                mHandler.sendEmptyMessage(1);
                isFirstStart = false;
            }
            textview_number5.setVisibility(View.GONE);
        }
    }

    /**
     * Advances both the group and session clocks by one second and shows the group time as
     * two-digit fields. Example: 3725 s gives 01:02:05. Hours above 99 show more than two digits.
     */
    private void updateTime() {
        timeusedinsec++;
        finaltime++;
        int h = (int) (timeusedinsec / 3600);
        int m = (int) (timeusedinsec / 60) % 60;
        int s = (int) (timeusedinsec % 60);
        if (h < 10)
            textview_time_hour.setText("0" + h);
        else
            textview_time_hour.setText("" + h);
        if (m < 10)
            textview_time_minute.setText("0" + m);
        else
            textview_time_minute.setText("" + m);
        if (s < 10)
            textview_time_second.setText("0" + s);
        else
            textview_time_second.setText("" + s);
    }

    /**
     * Only the orientation sensor is checked. If it is missing, a toast is shown and the activity
     * finishes straight after onCreate.
     */
    public void isSensorExist() {
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
            Toast.makeText(this, "您的手机不具备传感器，无法使用此功能", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * For true, it plays the spoken number of the current count up to 100 and a beep above that;
     * for false, it plays the tenth-repetition clip. Each call creates its own MediaPlayer, which
     * is released when playback completes or fails.
     */
    void playSound(Boolean isbeep) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            if (isbeep) {
                if (counter > 100) {
                    fileDescriptor = this.getResources().getAssets().openFd("audio/beep.mp3");
                } else
                    fileDescriptor = this.getResources().getAssets().openFd("audio/en1/" + String.valueOf((int) counter) + ".mp3");
            } else
                fileDescriptor = this.getResources().getAssets().openFd("audio/secondCrack.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return false;
            }
        });
    }

    /**
     * Plays the spoken clip for one countdown number. It loads clips the same way the other
     * overload does and also releases each player when playback completes or fails.
     */
    void playSound(String number) {
        AssetFileDescriptor fileDescriptor = null;
        try {

            fileDescriptor = this.getResources().getAssets().openFd("audio/en1/" + number + ".mp3");

        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return false;
            }
        });
    }

}

/*
 * Counts pull-ups from the accelerometer in sets, with a five-second audio countdown before each
 * set, a running clock, and a chart of each set's count. A click on the start button starts the
 * countdown loop in mHandler_timer. When timer5 reaches zero, isRunning turns on, so
 * onSensorChanged counts repetitions and mHandler advances the clock once a second. A long press
 * pauses the set, adds it to the session totals and plots it; "go on" rearms the countdown, and
 * the end button saves the totals to the day's table and opens the result screen. Counters, clocks
 * and flags are plain fields shared by the handlers, listeners and sensor callback, all on the
 * main thread.
 */
package com.kevin.health.pedometer.PullUp;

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

/**
 * Registered as its own accelerometer listener in onResume and removed in onPause, so repetitions
 * are counted only while this screen is in front.
 */
public class ActivityPullup extends Activity implements SensorEventListener {

    /**
     * Repetitions in the current set. Each long-press pause adds it to finalcounter and then
     * resets it to zero. It is a double, so it is cast to int for display and for the audio file
     * name.
     */
    private double counter = 0;
    private double counter1 = 0;
    private double counter2 = 0;
    private double counter3 = 0;
    private double counter4 = 0;
    /**
     * Total repetitions over all paused sets. The end button reads only this value, so a set
     * counts toward the saved total only after a pause.
     */
    private double finalcounter = 0;
    private float average_speed = 0;


    /**
     * Clock of the current set only; a pause sets it to -1 so that the following updateTime shows
     * 00:00:00.
     */
    private long timeusedinsec = 0;//用于更新时间显示

    /**
     * Session seconds across all sets. Each updateTime call adds one, whichever clock it is meant
     * to redraw.
     */
    private long finaltime = 0;//最终的总时间

    /**
     * Thresholds on the derived speed value in onSensorChanged. A rise needs more than 30 to end
     * the up phase and a drop needs more than 50 to start it; samples outside 10 to 600 are
     * ignored.
     */
    private final int upSpeed = 30;
    private final int downSpeed = 50;
    private final int minSpeed = 10;
    private final int maxSpeed = 600;

    /**
     * Number of finished sets, and also the x index of the next chart entry, since index 0 holds
     * the best-count baseline.
     */
    private int groupcount = 0;
    Dialog dialog;
    ArrayList<String> xVals;
    /**
     * Chart points. Index 0 is the stored best count, and each later entry is one set's count at
     * the x index equal to its set number. They are paired with the xVals labels by position.
     */
    ArrayList<Entry> yVals = new ArrayList<Entry>();


    /**
     * True until the first countdown finishes. It lets the start click act only once and makes
     * timer5 start the clock loop only once.
     */
    private boolean isFirstStart = true;
    /**
     * Gates both repetition counting in onSensorChanged and clock ticks in mHandler. The countdown
     * sets it and a long press clears it.
     */
    private boolean isRunning = false;

    private boolean isUp1 = false;
    private boolean isUp2 = false;
    private boolean isUp3 = false;
    private boolean isUp4 = false;

    private ArrayList<Integer> pushup_data;
    //首次使用时显示使用方法对话框
    private SharedPreferences isFirstUsePullup;
    private SharedPreferences mPullupMaxCount;
    private Typeface tf;

    /**
     * Time of the last back press that showed the exit toast, used for the two-press exit.
     */
    private long exitTime = 0;

    TextView textview_counter;
    TextView textview_speed;
    TextView textview_time_hour, textview_time_minute, textview_time_second;
    TextView textview_start_btn;
    TextView textview_gon_on_btn;
    TextView textview_end_btn;

    TextView textview_text_speed;
    TextView textview_map_maohao1, textview_map_maohao2;
    TextView textview_number5;
    TextView textview_mi;
    LineChart chart_PushUpData;
    PowerManager.WakeLock mWakeLock;
    CircularImageView img_history;
    CircularImageView img_speed;
    private Sensor aSensor;
    private SensorManager mSensorManager;

    /**
     * Minimum milliseconds between two processed sensor samples. Closer samples are dropped before
     * the lastX/Y/Z baseline moves.
     */
    private static final int UPTATE_INTERVAL_TIME = 20;
    private long lastUpdateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is built before initView because initView may show the first-use instructions
        // through it.
        dialog = new Dialog(ActivityPullup.this);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pullup);
        // initView must run before init_LineChart, which reads the best count from the preferences
        // opened there. init_Sensor must precede isSensorExist, which uses mSensorManager, and the
        // wake lock must exist before onResume acquires it.
        initView();
        init_LineChart();
        init_Sensor();
        isSensorExist();
        init_ScreenDim();

    }

    private void initView() {
        mPullupMaxCount = getSharedPreferences("mPullupMaxCount", 0);
        isFirstUsePullup = getSharedPreferences("isFirstUsePullup", 0);
        // An alpha of zero makes the status bar tint fully transparent.
        setStatusBarTint(this, Color.argb(0, 59, 59, 59));

        textview_speed = (TextView) findViewById(R.id.textview_pullup_speed);
        textview_counter = (TextView) findViewById(R.id.textview_pullup_distance);

        textview_time_hour = (TextView) findViewById(R.id.textview_map_time_hour);
        textview_time_minute = (TextView) findViewById(R.id.textview_map_time_minute);
        textview_time_second = (TextView) findViewById(R.id.textview_map_time_second);

        textview_start_btn = (TextView) findViewById(R.id.textview_pullup_start_button);
        textview_gon_on_btn = (TextView) findViewById(R.id.textview_pullup_go_on_button);
        textview_end_btn = (TextView) findViewById(R.id.textview_pullup_end_button);

        textview_text_speed = (TextView) findViewById(R.id.textview_pullup_speed);
        textview_map_maohao1 = (TextView) findViewById(R.id.textview_map_maohao1);
        textview_map_maohao2 = (TextView) findViewById(R.id.textview_map_maohao2);
        textview_number5 = (TextView) findViewById(R.id.number5);
        img_history = (CircularImageView) findViewById(R.id.img_pullup_history);
        img_speed = (CircularImageView) findViewById(R.id.img_pullup_speed);


        // Initial state: only the start button shows, and it reacts to a click rather than a long
        // press until the countdown has been requested.
        textview_start_btn.setLongClickable(false);
        textview_start_btn.setText("开始");
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);


        textview_start_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts once per screen, because after it runs the text is no longer 开始.
                        // The first countdown tick comes a second later, and the loop then repeats
                        // every second for the life of the handler.
                        if (!isRunning) {
                            if (isFirstStart && textview_start_btn.getText().toString().equals("开始")) {
                                mHandler_timer.sendEmptyMessageDelayed(1, 1000);
                                textview_start_btn.setText("长按暂停");
                                // From here on the button answers only to long presses, which
                                // pause the set.
                                textview_start_btn.setClickable(false);
                                textview_start_btn.setLongClickable(true);
                            }
                        }
                    }
                });

        textview_start_btn
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (!textview_start_btn.getText().toString().equals("开始")) { // 开始运动后调用
                            if (isRunning) {
                                isRunning = false;
                            }
                            // A pause during the countdown ends it; "go on" starts a new one.
                            timer5 = 0;
                            textview_number5.setVisibility(View.GONE);
                            // The set's repetitions move into the session total before the
                            // counters are zeroed below. The chart point is read from the
                            // displayed text, which holds the same count as an integer.
                            finalcounter = finalcounter + counter;
                            groupcount++;
                            hideStartButton();
                            // The label and the entry share index groupcount, so labels and points
                            // stay aligned, with the baseline at 0.
                            xVals.add(groupcount + "组");
                            yVals.add(new Entry(Float.valueOf(textview_counter.getText().toString()), groupcount));
                            setLineData(yVals);
                            //把时间清零，数字清零
                            timeusedinsec = -1;
                            updateTime();
                            finaltime--; // the reset is no second of the session

                            counter = 0;
                            counter1 = 0;
                            counter2 = 0;
                            counter3 = 0;
                            counter4 = 0;
                            textview_counter.setText("0");
                        }
                        // The long press is not consumed. If a click is also delivered, the click
                        // listener ignores it because the button text is no longer 开始.
                        return false;
                    }
                });


        textview_gon_on_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isRunning) {
                            // The countdown loop in mHandler_timer keeps ticking, so setting
                            // timer5 back to 5 makes its next tick start a new five-second count.
                            // The clock loop also keeps running and resumes counting when
                            // isRunning returns.
                            timer5 = 5;
                            showStartButton();
                        }

                    }
                });
        textview_end_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        float finalspeed;
                        // Speed is repetitions per second of session time, and it is zero when
                        // either total truncates to zero. Example: 25 repetitions over 60 seconds
                        // give about 0.4167, which the BigDecimal step rounds half-up to one
                        // decimal, 0.4.
                        if (((int) finaltime) == 0 || ((int) finalcounter) == 0) {
                            finalspeed = 0;
                        } else {
                            finalspeed = (float) finalcounter / finaltime;
                        }
                        // Building from the string form rounds the float's printed decimal digits
                        // rather than its exact binary value.
                        BigDecimal b = new BigDecimal(String.valueOf(finalspeed));

                        finalspeed = b.setScale(1,
                                BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                        Time t = new Time();
                        t.setToNow(); // 取得系统时间。
                        // There is one table per day. Its name is "kevin" followed by the year,
                        // the 1-based month and the day, each padded to two digits. The pull-up
                        // row is inserted into this table, and the table is created first if it
                        // does not yet exist.
                        String CREATE_TBL = " create table kevin"
                                + t.format("%Y%m%d")
                                + "(_id integer primary key autoincrement," +
                                "time text," +
                                "step text," +
                                "runtime text,runcount text,runspeed text," +
                                "pushuptime text,pushupcount text,pushupspeed text," +
                                "situptime text ,situpcount text,situpspeed text," +
                                "pulluptime text,pullupcount text,pullupspeed text," +
                                "squattime text,squatcount text,squatspeed text," +
                                "skiptime text,skipcount text,skipspeed text," +
                                "add1time text,add1count text,add1speed text," +
                                "add2time text,add2count text,add2speed text," +
                                "add3time text,add3count text,add3spedd text," +
                                "add4time text,add4count text,add4speed text)";
                        DB helper = new DB(getApplicationContext(),
                                CREATE_TBL);
                        if (!helper.tableExits(
                                "kevin" + t.format("%Y%m%d"),
                                helper.getReadableDatabase())) {
                            helper.excuteSQL(CREATE_TBL);
                        }
                        String tablename = "kevin"
                                + t.format("%Y%m%d");
                        // finalcounter is passed as the string of a double, so 25 repetitions go
                        // in as "25.0".
                        helper.insertPullUpValueInTable_kevinyearmonthday(System.currentTimeMillis(), finaltime, String.valueOf(finalcounter), String.valueOf(finalspeed), helper, tablename);

                        Intent intent = new Intent();
                        intent.putExtra("resultType", HealthConstant.RESULT_PULLUP);
                        intent.putExtra("pullup_count", String.valueOf(finalcounter));
                        // The best count is stored as an int. The double total is compared first
                        // and then truncated when saved.
                        if (finalcounter > mPullupMaxCount.getInt("mPullupMaxCount", 0)) {
                            mPullupMaxCount.edit().putInt("mPullupMaxCount", (int) finalcounter).commit();
                        }
                        // The clock is set one below the full running time, and updateTime adds
                        // one before the value is formatted into the hh:mm:ss text passed to the
                        // result screen.
                        timeusedinsec = finaltime - 1;
                        updateTime();
                        // For a session of 3725 seconds the three fields read 01, 02 and 05,
                        // giving 01:02:05.
                        intent.putExtra("pullup_time", textview_time_hour.getText().toString() + ":" +
                                textview_time_minute.getText().toString() + ":" +
                                textview_time_second.getText().toString());
                        intent.putExtra("pullup_speed", String.valueOf(finalspeed));
                        intent.setClass(ActivityPullup.this, Activity_ResultShow.class);
                        startActivity(intent);
                        // finish removes this screen once the result screen has been started.
                        finish();

                    }
                });
        // Opens the calendar of past pull-up results. While that screen covers this one, onPause
        // releases the wake lock and stops sensor counting.
        img_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("resultType", HealthConstant.RESULT_PULLUP);
                intent.setClass(ActivityPullup.this, ActivityCalendar.class);
                startActivity(intent);


            }
        });
        // The flag is written false before the dialog opens, so the instructions appear only on
        // the first visit, even if the app closes with the dialog still up.
        if (isFirstUsePullup
                .getBoolean("isFirstUsePullup", true)) {
            isFirstUsePullup.edit()
                    .putBoolean("isFirstUsePullup", false).commit();
            openFirstUseDialog();
        }
    }

    /**
     * Configures a static chart with no touch, highlight, scaling or legend, and only the x axis
     * shown. It seeds the chart with one point, the stored best count at index 0 with an empty
     * label, so later sets are drawn against it.
     */
    private void init_LineChart() {

        chart_PushUpData = (LineChart) findViewById(R.id.chart_line_pushup);
        chart_PushUpData.setDescription("");
        chart_PushUpData.setHighlightEnabled(false);
        chart_PushUpData.setTouchEnabled(false);
        chart_PushUpData.setDragEnabled(true);
        chart_PushUpData.setScaleEnabled(false);
        chart_PushUpData.setPinchZoom(false);
        chart_PushUpData.setDrawGridBackground(false);
        // Loaded here because setLineData, called below and on each pause, applies tf to the value
        // labels.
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

        yVals.add(new Entry(mPullupMaxCount.getInt("mPullupMaxCount", 0), 0));
        setLineData(yVals);
        Legend l = chart_PushUpData.getLegend();
        l.setEnabled(false);
        chart_PushUpData.animateXY(2000, 2000);
        chart_PushUpData.invalidate();
    }

    /**
     * Rebuilds the whole data object from the given entries and xVals on every call instead of
     * appending, so the chart always reflects both lists as they stand. xVals must exist before
     * the first call.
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
        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setValueTypeface(tf);
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.situp_text_blue));

        // Value labels are switched off here and the loop below inverts each set's flag, so the
        // net result is that labels are shown. Each call makes a fresh set, so the toggles end the
        // same way every time.
        data.setDrawValues(false);
        chart_PushUpData.setData(data);
        for (LineDataSet set : ((LineData) chart_PushUpData.getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) chart_PushUpData.getData()).getDataSets();

        // The same toggle is applied to the fill. A fresh set always starts from the same fill
        // flag, so every rebuild ends in the same fill state.
        for (LineDataSet set : sets) {
            if (set.isDrawFilledEnabled())
                set.setDrawFilled(false);
            else
                set.setDrawFilled(true);
        }
        chart_PushUpData.invalidate();
    }

    private void init_Sensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Null on a device without an accelerometer; isSensorExist checks for this right after.
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


    }

    private void init_ScreenDim() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // While held, this lock keeps the screen from turning off (it may dim), which keeps the
        // activity resumed and its sensor listener registered. It is acquired in onResume and
        // released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    /**
     * Applies the blue palette to the counter, the speed views, the time digits and the
     * separators, and swaps in the blue speed icon. textModUI sets the same views back to gray,
     * with the speed label in a darker gray.
     */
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
        // Each release and unregister here pairs with the acquire and register in onResume,
        // keeping the wake lock and the listener balanced across pause and resume cycles.
        mWakeLock.release();
        mSensorManager.unregisterListener(this);
        super.onPause();


    }

    @Override
    protected void onResume() {
        mWakeLock.acquire();
        mSensorManager.registerListener(this, aSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Both handlers reschedule themselves every second with no end. Removing their messages
        // stops the loops, so they no longer touch this destroyed activity's views.
        mHandler_timer.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than two seconds after the last toast shows the toast again and
            // restarts the window. A press within two seconds closes the screen without saving the
            // session.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出引体向上模式",
                        Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public static void setStatusBarTint(Activity activity, int color) {
        // KITKAT以下不支持透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        // The tint is applied on every version; only the translucent flag depends on KITKAT.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    void openFirstUseDialog() {

        // Guarded so that a call while the dialog is already showing does not replace its content.
        if (!dialog.isShowing()) {
            RelativeLayout llayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialogview, null);
            final TextView Title = (TextView) llayout
                    .findViewById(R.id.Alert_Dialog_Title_SlideMenu);
            final TextView Message = (TextView) llayout
                    .findViewById(R.id.Alert_Dialog_Message_SlideMenu);
            final EditText editer = (EditText) llayout
                    .findViewById(R.id.limit_edit);
            // The shared dialog layout has an input field, which this use hides.
            editer.setVisibility(View.GONE);

            final TextView positivebutton = (TextView) llayout
                    .findViewById(R.id.textview_save_button);
            Title.setText("使用方法");
            Message.setText("请将手机头朝上放在口袋中,按照标准的引体向上方式运动,不要将屏幕关闭");
            positivebutton.setText("我知道了");
            positivebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(llayout);
            // The dialog is not cancelable, so only the button closes it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Countdown state: the start button alone is visible, and it accepts a long press to pause
     * again.
     */
    void showStartButton() {
        textview_start_btn.setVisibility(View.VISIBLE);
        textview_start_btn.setLongClickable(true);
        textview_gon_on_btn.setVisibility(View.GONE);
        textview_end_btn.setVisibility(View.GONE);
    }

    /**
     * Paused state: the go-on and end buttons appear. The start button keeps the pause text so its
     * long press still works when it returns.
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
     * Countdown loop. After the first click it ticks every second until onDestroy, but it acts
     * only while timer5 is between 1 and 5. Setting timer5 to 0 halts the countdown, and setting
     * it to 5 restarts it.
     */
    private Handler mHandler_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (timer5 > 0 & timer5 <= 5) {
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
     * Countdown value: 1 to 5 while counting and 0 when idle. It starts at 5, so the first start
     * counts down without a go-on step.
     */
    private int timer5 = 5;

    /**
     * Shows the current number and plays its clip, then decrements. The ticks show 5, 4, 3, 2, 1;
     * after the tick that shows 1 the value reaches 0, counting begins and the number is hidden.
     */
    private void timer5() {

        textview_number5.setVisibility(View.VISIBLE);
        textview_number5.setText(String.valueOf(timer5));
        playSound("" + timer5);
        timer5--;
        if (timer5 == 0) {
            isRunning = true;
            if (isFirstStart) {
                // The clock loop starts only on the first countdown. Later sets reuse the same
                // loop, which idles while isRunning is false.
                mHandler.sendEmptyMessage(1);
                isFirstStart = false;
            }


            textview_number5.setVisibility(View.GONE);
        }
    }


    /**
     * Clock loop. It ticks every second from the first countdown until onDestroy, and it advances
     * the time only while a set is running.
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
                default:
                    break;
            }
        }
    };

    /**
     * Advances both clocks by one second and redraws hh:mm:ss from the set clock. Hours are not
     * capped, so a value of 100 or more shows three digits.
     */
    private void updateTime() {
        timeusedinsec++;
        finaltime++;
        // Example: 754 seconds give hour 0, minute 12 % 60 = 12 and second 34, shown as 00:12:34.
        int hour = (int) (timeusedinsec / 3600);
        int minute = (int) (timeusedinsec / 60) % 60;
        int second = (int) (timeusedinsec % 60);
        if (hour < 10) {
            textview_time_hour.setText("0" + hour);
        } else {
            textview_time_hour.setText(hour + "");
        }
        if (minute < 10) {
            textview_time_minute.setText("0" + minute);
        } else {
            textview_time_minute.setText(minute + "");
        }
        if (second < 10) {
            textview_time_second.setText("0" + second);
        } else {
            textview_time_second.setText(second + "");
        }
    }

    /**
     * The count that last triggered a sound, so each new repetition plays its sound once.
     */
    double lastcount = 0;
    /**
     * The y component recorded when the phone was last near rest; it stays 9.8 until the first
     * such sample.
     */
    private double gravityValue = 9.8;
    /**
     * Up or down phase of the current motion. A repetition is counted on the change from true to
     * false.
     */
    private boolean isUp = false;
    private boolean lastIsUp = false;
    /**
     * The previous sample's axes, used to derive the rate of change.
     */
    float lastX = 0, lastY = 0, lastZ = 0;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (isRunning == true) {
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                // Samples closer than 20 ms are dropped without moving the baseline, so the next
                // interval spans them.
                if (timeInterval < UPTATE_INTERVAL_TIME)
                    return;

                lastUpdateTime = currentUpdateTime;

                float xValue = sensorEvent.values[0];
                float yValue = sensorEvent.values[1];
                float zValue = sensorEvent.values[2];
                // Length of the change in the acceleration vector per millisecond, scaled by
                // 10000. Example: a change of length 0.5 over 100 ms gives 0.5 / 100 * 10000 = 50.
                double speed = (Math
                        .sqrt((xValue - lastX) * (xValue - lastX)
                                + (yValue - lastY) * (yValue - lastY)
                                + (zValue - lastZ) * (zValue - lastZ)) / timeInterval) * 10000;

                // The baseline moves before the range check, so a rejected sample still becomes
                // the reference for the next one.
                lastX = xValue;
                lastY = yValue;
                lastZ = zValue;

                // The first processed sample falls below 10, because lastUpdateTime starts at zero
                // and the interval is the whole current time in milliseconds.
                if (speed < minSpeed || speed > maxSpeed)
                    return;

                // 合加速度接近重力时记录当前y轴分量作为基准
                if (xValue * xValue + yValue * yValue + zValue * zValue < 105 && xValue * xValue + yValue * yValue + zValue * zValue > 95)
                    gravityValue = yValue;
                // A squared magnitude between 95 and 105 (about 9.75 to 10.25) means the phone
                // feels mostly gravity. If the baseline was just taken from this sample, the
                // difference below is zero and neither branch fires. Between the thresholds the
                // phase is kept.
                if ((yValue - gravityValue) > 1.5 && speed > upSpeed)
                    isUp = false;
                else if ((gravityValue - yValue) > 1.5 && speed > downSpeed)
                    isUp = true;

                // Only the true-to-false edge counts, so a full cycle adds one. Both flags start
                // false, so the motion must first register a drop.
                if (isUp == false && isUp != lastIsUp) {
                    counter += 1;
                    textview_counter.setText(String.valueOf((int) counter));
                }
                lastIsUp = isUp;
                // Every tenth repetition plays the secondCrack clip, and the others play their
                // number, or a beep past 100. Example: 20 plays secondCrack, 21 plays 21.mp3 and
                // 101 plays beep.mp3.
                if (counter != 0 && lastcount != counter) {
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
     * Finishes the screen with a message when no accelerometer exists. finish does not return from
     * onCreate, so init_ScreenDim still runs.
     */
    public void isSensorExist() {
        Sensor sensor_ADXL = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor_ADXL == null) {
            Toast.makeText(
                    ActivityPullup.this,
                    "您的手机不具备传感器，无法使用此功能", Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    /**
     * Chooses a clip from the current counter and plays it in a new MediaPlayer on each call. The
     * player releases itself on completion or error, so overlapping calls each own their own
     * player.
     */
    void playSound(Boolean isbeep) {

        AssetFileDescriptor file = null;
        try {
            if (isbeep == true) {
                if (counter > 100) {
                    file = getResources().getAssets().openFd("audio/beep.mp3");
                } else {
                    file = getResources().getAssets().openFd("audio/en1/" + String.valueOf((int) counter) + ".mp3");
                }
            } else {
                file = getResources().getAssets().openFd("audio/secondCrack.mp3");

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            // The descriptor can be closed once setDataSource has returned, because the player has
            // taken what it needs.
            file.close();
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
     * Plays audio/en1/<path>.mp3 in the same way; timer5 uses it for the countdown numbers 5 to 1.
     */
    void playSound(String path) {
        AssetFileDescriptor file = null;
        try {
            file = getResources().getAssets().openFd("audio/en1/" + path + ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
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
}

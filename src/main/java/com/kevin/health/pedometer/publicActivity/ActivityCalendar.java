/*
 * For one exercise type, chosen by the launching intent's resultType extra, this screen shows a
 * month calendar and a line chart of one day's records. getQueryName maps the type to a column
 * name and to the cursor column indexes of count and time. showHistoryData then opens that day's
 * table and plots one point per row, using the count column and an HH:mm label, or shows the
 * empty-text view instead. The month buttons move the calendar and rewrite the header, and tapping
 * a day re-runs showHistoryData for that day. helper, xVals, yVals and tf are shared state that
 * onCreate must set up before the first query.
 */
package com.kevin.health.pedometer.publicActivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.SystemBarTintManager;
import com.kevin.health.pedometer.utils.HealthConstant;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ActivityCalendar extends Activity {

	private SimpleDateFormat format;
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendar_title;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	LineChart calendarLineChart;
	private TextView emptyText;
	/**
	 * Column name used in the row filter; it stays empty when resultType matches no case.
	 */
	private String queryName = "";
	/**
	 * Cursor column index of the count value plotted on the y axis, set together with time_num.
	 */
	private int count_num;
	private int time_num;
	private int speed_num;
	private Typeface tf;
	ArrayList<String> xVals;
	/**
	 * Replaced by a new list in init_LineChart; showHistoryData clears and refills it for each day
	 * shown.
	 */
	ArrayList<Entry> yVals = new ArrayList<Entry>();
	DB helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);

		setStatusBarTint(ActivityCalendar.this,
				getResources().getColor(R.color.calendar_top_bg));

		// Date-only pattern; formatting and then parsing with it truncates a time to local
		// midnight.
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar_title = (TextView) findViewById(R.id.textview_calendar_title);

		// Needs calendar_title looked up first, because it sets the title text, and must run
		// before setQueryName passes the column on.
		getQueryName();
		calendar.setQueryName(queryName);

		// Single-date mode; the item listener below only reacts to taps in this mode.
		calendar.setSelectMore(false);

		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			// The round trip through the date-only format drops the time of day, so 14:30 today
			// becomes 00:00 today.
			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Splits the calendar's year-month string on the hyphen and writes it with year and month
		// suffixes, e.g. parts 2015 and 03 give 2015年03月.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clickLeftMonth moves the calendar one month back and returns the new year-month,
				// which is rendered like the initial header.
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		// Created before any showHistoryData call, since every query goes through it.
		helper = new DB(this);

		// Must come before any showHistoryData call, because it creates the chart reference, the
		// font and the xVals list that the query step uses.
		init_LineChart();
		// showEmptyText and hideEmptyText need this view, so it is looked up before the initial
		// load.
		emptyText = (TextView) findViewById(R.id.calendar_empty_text);

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
									Date downDate) {

				if (!calendar.isSelectMore()) {
					// downDate is the tapped day; its epoch millis select that day's table.
					showHistoryData(downDate.getTime());

				}
			}
		});

		// Opens on today's data, the day setCalendarData was given.
		showHistoryData(System.currentTimeMillis());

	}

	/**
	 * For the running, push-up or sit-up type, sums the count and time columns over every cursor
	 * row. It then sends the totals, an HH:mm:ss time and a one-decimal average rate to
	 * Activity_ResultShow; the other types start nothing. The column indexes match those chosen in
	 * getQueryName.
	 */
	private void jumpToResultActivity(Cursor cursor) {
		Bundle b = this.getIntent().getExtras();
		Intent result = new Intent();
		switch (b.getInt("resultType", 0)) {
		case HealthConstant.RESULT_RUNNING:
			result.putExtra("resultType", HealthConstant.RESULT_RUNNING);
			// Read data from cursor
			float count = 0, time = 0, speed = 0;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				count += Float.valueOf(cursor.getString(4));
				time += Float.valueOf(cursor.getString(3));
			}
			int hour, m, s = 0;
			DecimalFormat decimalFormat = new DecimalFormat("00");
			// Average per second: a count of 120 over a time of 60 gives 2.0.
			speed = count / time;
			BigDecimal b4 = new BigDecimal(String.valueOf(speed));
			// Rounds half up to one decimal through the float's string form, e.g. 2.46 becomes
			// 2.5.
			speed = b4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

			result.putExtra("running_count", String.valueOf((int) count));
			// Splits seconds into fields: a time of 3725 gives hour 1, m 2 and s 5, written as
			// 01:02:05 with two-digit padding.
			hour = (int) (time / 3600);
			m = (int) (time / 60) % 60;
			s = (int) (time % 60);
			result.putExtra("running_time", decimalFormat.format(hour) + ":"
					+ decimalFormat.format(m) + ":" + decimalFormat.format(s));
			result.putExtra("running_speed", String.valueOf(speed));

			result.setClass(ActivityCalendar.this, Activity_ResultShow.class);
			startActivity(result);
			break;
		case HealthConstant.RESULT_PUSHUP:
			result.putExtra("resultType", HealthConstant.RESULT_PUSHUP);
			// Read data from cursor
			float count2 = 0, time2 = 0, speed2 = 0;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Push-up count and time columns, the same indexes getQueryName picks for this
				// type.
				count2 += Float.valueOf(cursor.getString(7));
				time2 += Float.valueOf(cursor.getString(6));
			}
			int hour2, m2, s2 = 0;
			DecimalFormat decimalFormat2 = new DecimalFormat("00");
			speed2 = count2 / time2;
			BigDecimal b5 = new BigDecimal(String.valueOf(speed2));
			speed2 = b5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

			result.putExtra("pushup_count", String.valueOf((int) count2));
			hour2 = (int) (time2 / 3600);
			m2 = (int) (time2 / 60) % 60;
			s2 = (int) (time2 % 60);
			result.putExtra("pushup_time", decimalFormat2.format(hour2) + ":"
					+ decimalFormat2.format(m2) + ":"
					+ decimalFormat2.format(s2));
			result.putExtra("pushup_speed", String.valueOf(speed2));

			result.setClass(ActivityCalendar.this, Activity_ResultShow.class);
			startActivity(result);
			break;
		case HealthConstant.RESULT_SITUP:
			result.putExtra("resultType", HealthConstant.RESULT_SITUP);
			// Read data from cursor
			float count3 = 0, time3 = 0, speed3 = 0;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Sit-up count and time columns, matching getQueryName's indexes 10 and 9.
				count3 += Float.valueOf(cursor.getString(10));
				time3 += Float.valueOf(cursor.getString(9));
				speed3 = count3 / time3;
			}
			int hour3, m3, s3 = 0;
			DecimalFormat decimalFormat3 = new DecimalFormat("00");
			speed3 = count3 / time3;
			BigDecimal b6 = new BigDecimal(String.valueOf(speed3));
			speed3 = b6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

			result.putExtra("situp_count", String.valueOf((int) count3));
			hour3 = (int) (time3 / 3600);
			m3 = (int) (time3 / 60) % 60;
			s3 = (int) (time3 % 60);
			result.putExtra("situp_time", decimalFormat3.format(hour3) + ":"
					+ decimalFormat3.format(m3) + ":"
					+ decimalFormat3.format(s3));
			result.putExtra("situp_speed", String.valueOf(speed3));

			result.setClass(ActivityCalendar.this, Activity_ResultShow.class);
			startActivity(result);
			break;
		case HealthConstant.RESULT_PULLUP:
			break;
		case HealthConstant.RESULT_SQUAT:
			break;
		case HealthConstant.RESULT_SKIP:
			break;
		default:
			break;
		}

	}

	/**
	 * Reads resultType from the intent extras and sets the page title plus the column name and
	 * indexes that showHistoryData uses. Each type's count column is one past its time column, and
	 * the pairs step by three per type.
	 */
	public void getQueryName() {
		Bundle b = this.getIntent().getExtras();
		switch (b.getInt("resultType", 0)) {
		case HealthConstant.RESULT_RUNNING:
			queryName = "runcount";
			count_num = 4;
			time_num = 3;
			calendar_title.setText("查看跑步记录");
			break;
		case HealthConstant.RESULT_PUSHUP:
			queryName = "pushupcount";
			count_num = 7;
			time_num = 6;
			calendar_title.setText("查看俯卧撑记录");
			break;
		case HealthConstant.RESULT_SITUP:
			queryName = "situpcount";
			count_num = 10;
			time_num = 9;
			calendar_title.setText("查看仰卧起坐记录");
			break;
		case HealthConstant.RESULT_PULLUP:
			queryName = "pullupcount";
			count_num = 13;
			time_num = 12;
			calendar_title.setText("查看引体向上记录");
			break;
		case HealthConstant.RESULT_SQUAT:
			queryName = "squatcount";
			count_num = 16;
			time_num = 15;
			calendar_title.setText("查看蹲起记录");
			break;
		case HealthConstant.RESULT_SKIP:
			queryName = "skipcount";
			count_num = 19;
			time_num = 18;
			calendar_title.setText("查看跳绳记录");
			break;
		default:
			break;
		}
	}

	/**
	 * Configures the chart once: no touch, scaling or highlight, only the x axis shown with the
	 * asset font, no legend, and a 2000 ms animation on both axes.
	 */
	private void init_LineChart() {
		// Init LineChart layout.
		calendarLineChart = (LineChart) findViewById(R.id.canlendar_chart_line);
		calendarLineChart.setDescription("");
		calendarLineChart.setHighlightEnabled(false);

		// disable touch gestures
		calendarLineChart.setTouchEnabled(false);

		// enable dragging, disable scaling
		calendarLineChart.setDragEnabled(true);
		calendarLineChart.setScaleEnabled(false);
		calendarLineChart.setPinchZoom(false);

		calendarLineChart.setDrawGridBackground(false);

		// The font is kept in tf because setLineData reuses it for value text.
		tf = Typeface
				.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis x = calendarLineChart.getXAxis();
		x.setTypeface(tf);
		x.setEnabled(true);

		YAxis y = calendarLineChart.getAxisLeft();
		y.setTypeface(tf);
		y.setLabelCount(5);
		y.setEnabled(false);

		YAxis rightAxis = calendarLineChart.getAxisRight();
		rightAxis.setEnabled(false);

		// Fresh label and point lists that showHistoryData fills for each day.
		xVals = new ArrayList<String>();
		yVals = new ArrayList<Entry>();

		calendarLineChart.getLegend().setEnabled(false);
		calendarLineChart.animateXY(2000, 2000);

		// dont forget to refresh the drawing
		calendarLineChart.invalidate();
	}

	/**
	 * Builds a smoothed, circle-free line set from the given points, pairs it with the shared
	 * xVals labels, installs it on the chart and redraws.
	 */
	private void setLineData(ArrayList<Entry> yVals) {
		LineDataSet set1;
		set1 = new LineDataSet(yVals, "DataSet 1");
		set1.setDrawCubic(true);
		// Cubic curve with intensity 0.2, for light smoothing.
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setLineWidth(2f);
		set1.setCircleSize(5f);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setColor(Color.rgb(104, 241, 175));
		set1.setFillColor(ColorTemplate.getHoloBlue());

		// create a data object with values
		LineData data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(10f);
		data.setValueTextColor(Color.BLUE);
		// Turns value labels off on the data before the loop below flips each set's flag.
		data.setDrawValues(false);

		// set data
		calendarLineChart.setData(data);

		Iterator<LineDataSet> it3 = ((LineData) calendarLineChart.getData())
				.getDataSets().iterator();

		while (it3.hasNext()) {
			LineDataSet set = (LineDataSet) it3.next();
			// Flips the value-label flag rather than setting it, so the outcome depends on the
			// state left by the line above.
			set.setDrawValues(!set.isDrawValuesEnabled());

		}

		ArrayList<LineDataSet> sets = null;
		sets = (ArrayList<LineDataSet>) ((LineData) calendarLineChart
				.getData()).getDataSets();
		Iterator<LineDataSet> it2 = sets.iterator();
		while (it2.hasNext()) {
			LineDataSet set = (LineDataSet) it2.next();

			// Fill is likewise toggled from whatever state the set currently holds.
			if (set.isDrawFilledEnabled()) {
				set.setDrawFilled(false);
			} else {
				set.setDrawFilled(true);
			}

		}

		calendarLineChart.invalidate();
	}

	/**
	 * Shows the empty message in place of the chart; hideEmptyText does the reverse, so exactly
	 * one of the two is visible.
	 */
	void showEmptyText() {
		emptyText.setVisibility(View.VISIBLE);
		calendarLineChart.setVisibility(View.GONE);
	}

	void hideEmptyText() {
		emptyText.setVisibility(View.GONE);
		calendarLineChart.setVisibility(View.VISIBLE);
	}

	/**
	 * date is in epoch milliseconds; the table name pads month and day to two digits, so the 5th
	 * of March 2015 becomes "kevin20150305".
	 */
	void showHistoryData(Long date) {
		// Records are stored in one table per day, named after the date
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd");
		String table_name = "kevin" + timeformat.format(date);

		// A missing table means no records that day, so the empty text replaces the chart and
		// nothing is queried.
		if (DB.tableExits(table_name, helper.getReadableDatabase())) {
		} else {
			showEmptyText();
			return;
		}

		// Keeps every row with a count above zero, ordered by time.
		Cursor cursor = helper.getDb().query(table_name, null, queryName + " AND " + queryName + ">0", null,
				null, null, "time", null);
		// A table with no matching rows also shows the empty text; the cursor is closed before
		// returning.
		if (cursor.getCount() != 0) {
			hideEmptyText();
		} else {
			showEmptyText();
			cursor.close();
			return;
		}

		if (!xVals.isEmpty()) {
			// Calling removeAll with the list itself empties it, so points from the previously
			// viewed day are dropped.
			xVals.removeAll(xVals);
		}
		if (!yVals.isEmpty()) {
			yVals.removeAll(yVals);
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			// Column 1 is parsed as epoch milliseconds and formatted in local time as an HH:mm
			// axis label.
			Long time_pulse_linux = Long.valueOf(cursor.getString(1));
			SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
			String time_pulse = formattime.format(time_pulse_linux);

			xVals.add(time_pulse);
			// The x index is the row position, so the points follow the query's time order; y is
			// the count column picked by getQueryName.
			yVals.add(new Entry(Float.valueOf(cursor.getString(count_num)), i));

			// Rebuilds the chart from the list so far on every row, so the last pass shows all
			// points.
			setLineData(yVals);
		}

		cursor.close();

	}

	/**
	 * Makes the status bar translucent on API 19 and up, then has SystemBarTintManager paint it
	 * with the given color.
	 */
	public static void setStatusBarTint(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(color);
	}

	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit; the else branch clears it with an AND of
			// the complement, leaving the other flags intact.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed params take effect only once they are written back to the window.
		window.setAttributes(winParams);
	}

	// Finish on back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back by finishing this activity; other keys fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

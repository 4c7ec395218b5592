/*
 * Draws one month as a seven-column grid and marks the days that have records. The month field is
 * kept on day 1, so its DAY_OF_WEEK gives the first day's column and month steps never clamp.
 * loadMarks runs after every change of month or column: it fills markedDays from the per-day
 * tables and then redraws. onDraw and onTouchEvent share the same cell arithmetic, so changing one
 * means changing the other.
 */
package com.kevin.health.pedometer.publicActivity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kevin.health.pedometer.DB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One month as a grid of days, a week a row from Sunday. Days whose day table holds a record of
 * the query column are marked; tapping a day of the month tells the listener.
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private final Calendar month = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Set<Integer> markedDays = new HashSet<Integer>();
	private Date downDate;
	private boolean selectMore;
	private String queryName = "";
	private OnItemClickListener onItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
	}

	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		loadMarks();
	}

	public String getYearAndmonth() {
		// MONTH is zero-based, hence the +1. The month is not zero-padded.
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		loadMarks();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		loadMarks();
		return getYearAndmonth();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** The count column whose records mark a day, such as "pushupcount". */
	public void setQueryName(String queryName) {
		this.queryName = queryName;
		loadMarks();
	}

	/** Marks the days of the shown month whose table kevin<yyyyMMdd> has a count above 0. */
	private void loadMarks() {
		markedDays.clear();
		// An empty column name skips the database entirely, and that is the state right after
		// construction.
		if (queryName == null || queryName.length() == 0) {
			invalidate();
			return;
		}
		DB helper = new DB(getContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		// Day tables are named kevin + yyyyMM + a two-digit day, so day 7 appends "07".
		String prefix = "kevin" + new SimpleDateFormat("yyyyMM").format(month.getTime());
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			String table = prefix + (day < 10 ? "0" : "") + day;
			if (!DB.tableExits(table, db)) {
				continue;
			}
			// The same test as ActivityCalendar.showHistoryData: a count that is not 0 as a number
			// (WHERE) and above "0" (HAVING), so a day is marked exactly when its chart has a point.
			Cursor cursor = db.query(table, new String[] { "_id" }, queryName + " AND " + queryName + ">?",
					new String[] { "0" }, null, null, null, "1");
			if (cursor.getCount() > 0) {
				markedDays.add(day);
			}
			cursor.close();
		}
		invalidate();
	}

	boolean isMarked(int day) {
		return markedDays.contains(day);
	}

	private float cellWidth() {
		return getWidth() / 7f;
	}

	private float cellHeight() {
		// Seven rows: the weekday header plus six, the most weeks a month can span.
		return getHeight() / 7f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = cellWidth(), h = cellHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.4f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], w * i + w / 2, h * 0.65f, paint);
		}
		Calendar today = Calendar.getInstance();
		Calendar down = Calendar.getInstance();
		if (downDate != null) {
			down.setTime(downDate);
		}
		// DAY_OF_WEEK counts Sunday as 1, so Sunday lands in column 0. A month starting on a
		// Wednesday has offset 3.
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int cell = offset + day - 1;
			// With offset 3, day 10 is cell 12: column 5, and row 12/7+1 = 2, below the header.
			float cx = w * (cell % 7) + w / 2, cy = h * (cell / 7 + 1) + h / 2;
			boolean isToday = sameDay(today, day);
			if (isMarked(day)) {
				paint.setColor(Color.rgb(0x2B, 0x9D, 0xE9));
				canvas.drawCircle(cx, cy, Math.min(w, h) * 0.42f, paint);
			}
			// The selection ring is a little wider than the mark. The style goes back to FILL so
			// later circles and the text are filled.
			if (downDate != null && sameDay(down, day)) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
				canvas.drawCircle(cx, cy, Math.min(w, h) * 0.46f, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			// A marked day's white text wins over today's red.
			paint.setColor(isMarked(day) ? Color.WHITE : isToday ? Color.rgb(0xE5, 0x39, 0x35) : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
		}
	}

	private boolean sameDay(Calendar c, int day) {
		return c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == month.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == day;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event must be taken for the view to receive the up event that selects a
			// day.
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		int row = (int) (event.getY() / cellHeight()) - 1;
		int column = (int) (event.getX() / cellWidth());
		// This is the inverse of onDraw's mapping. With offset 3, row 1 column 5 gives 7+5-3+1 =
		// 10.
		int day = row * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// Taps on the header, on blank cells before day 1 or after the last day, and at the right
		// edge are consumed and ignored.
		if (row < 0 || column > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		// A clone is used so that choosing a day does not move the shown month off day 1.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		downDate = c.getTime();
		invalidate();
		if (onItemClickListener != null) {
			// The tapped day is passed as start, end and tapped date alike.
			onItemClickListener.OnItemClick(downDate, downDate, downDate);
		}
		return true;
	}
}

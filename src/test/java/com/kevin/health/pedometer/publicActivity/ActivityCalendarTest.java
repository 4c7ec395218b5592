/*
 * Checks the history calendar screen and its CalendarView against day tables written straight
 * through DB. The @Before method creates today's table and one for an early day of the month, then
 * fills them with push-up rows. The tests open ActivityCalendar for push-ups, tap days with tap(),
 * switch months and read the chart, or call CalendarView and DB directly. Table names come from
 * the real current date, and Android's clock is set to match, so the seeded day and the screen's
 * today agree.
 */
package com.kevin.health.pedometer.publicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.StartScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCalendarTest {

    /**
     * Read once per test instance from the real clock; table, early and all the seeding derive
     * from it.
     */
    private final Calendar today = Calendar.getInstance();
    private final String table = "kevin" + new SimpleDateFormat("yyyyMMdd").format(today.getTime());
    /** A day of this month whose table name takes a leading zero. */
    private final int early = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;

    /**
     * Today's day table, as the exercise screens make it, with three push-up rows, two of the same
     * count; and one row on an early day of the month.
     */
    @Before
    public void pushupRowsTodayAndOnAnEarlyDay() {
        // Sets Android's clock to the JVM's current time, so the screen's today matches the today
        // field used for the table names.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DB helper = new DB(RuntimeEnvironment.getApplication());
        // A copy, so that moving it to the early day leaves today unchanged.
        Calendar earlyDay = (Calendar) today.clone();
        earlyDay.set(Calendar.DAY_OF_MONTH, early);
        String earlyTable = "kevin" + new SimpleDateFormat("yyyyMMdd").format(earlyDay.getTime());
        for (String name : new String[] {table, earlyTable}) {
            helper.excuteSQL("create table " + name + "(_id integer primary key autoincrement,time text,step text,"
                    + "runtime text,runcount text,runspeed text,pushuptime text,pushupcount text,pushupspeed text)");
        }
        long now = System.currentTimeMillis();
        // Two rows of 12.0 an hour apart and a later 20.0: the chart shows three points, the last
        // valued 20.
        helper.insertPushUpValueInTable_kevinyearmonthday(now - 7200000, 60, "12.0", "0.2", helper, table);
        helper.insertPushUpValueInTable_kevinyearmonthday(now - 3600000, 60, "12.0", "0.2", helper, table);
        helper.insertPushUpValueInTable_kevinyearmonthday(now, 90, "20.0", "0.2", helper, table);
        // The early day's only row, 7.0, is the single point shown after that day is tapped.
        helper.insertPushUpValueInTable_kevinyearmonthday(earlyDay.getTimeInMillis(), 30, "7.0", "0.2", helper, earlyTable);
    }

    /**
     * Taps a day by position in a seven-column grid that starts on Sunday, the first day shifted
     * by its weekday, with y starting one row down. For a month whose first falls on a Wednesday
     * (DAY_OF_WEEK 4), day 10 gives cell 3 + 9 = 12, column 5 and row 1, so x = width/7*5.5 and y
     * = height/7*2.5.
     */
    public static void tap(CalendarView view, Calendar month, int day) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        float x = view.getWidth() / 7f * (cell % 7 + 0.5f), y = view.getHeight() / 7f * (cell / 7 + 1.5f);
        // A down followed by an up at the same point makes the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheDaysPushupsAndSwitchesDaysAndMonths() throws Exception {
        // resultType 2 selects push-ups, as the title check below confirms.
        ActivityCalendar activity = Robolectric.buildActivity(ActivityCalendar.class,
                new Intent().putExtra("resultType", 2)).setup().get();
        LineChart chart = activity.findViewById(R.id.canlendar_chart_line);
        View empty = activity.findViewById(R.id.calendar_empty_text);
        TextView month = activity.findViewById(R.id.calendarCenter);
        assertEquals("查看俯卧撑记录", ((TextView) activity.findViewById(R.id.textview_calendar_title)).getText().toString());
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(3, chart.getData().getDataSets().get(0).getYVals().size()); // the two rows of 12 stay two points
        assertEquals(20f, chart.getData().getDataSets().get(0).getYVals().get(2).getVal(), 0);

        // the calendar opens on the month of the chart
        CalendarView calendar = activity.findViewById(R.id.calendar);
        String thisMonth = today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月";
        assertEquals(thisMonth, month.getText().toString());
        // Tapping the early day switches the chart to that day's single row of 7.0.
        tap(calendar, today, early);
        assertEquals(1, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(7f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);

        Calendar shown = (Calendar) today.clone();
        shown.add(Calendar.MONTH, -1);
        activity.findViewById(R.id.calendarLeft).performClick();
        assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
        // The previous month has no seeded table, so the empty text replaces the chart.
        tap(calendar, shown, 1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, chart.getVisibility());

        activity.findViewById(R.id.calendarRight).performClick();
        assertEquals(thisMonth, month.getText().toString());
        // Back on this month, tapping today brings the chart back.
        tap(calendar, today, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Saves a picture of the window under target/screens for inspection.
        StartScreens.shoot(activity.getWindow(), new File("target/screens/ActivityCalendar.png"));
    }

    @Test
    public void aRowIsDeletedAfterAnInsertClosedTheConnection() {
        DB helper = new DB(RuntimeEnvironment.getApplication());
        helper.getDb(); // the connection that the insert closes
        helper.insertPushUpValueInTable_kevinyearmonthday(System.currentTimeMillis(), 5, "3.0", "0.6", helper, table);
        // Of the four rows, three seeded and one just inserted, the delete removes one and leaves
        // three.
        helper.del(table, 1);
        Cursor rows = helper.query(table);
        assertEquals(3, rows.getCount());
        rows.close();
    }

    @Test
    public void monthsMoveAcrossTheYearEndAndMarksFollowTheQueryColumn() {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), null);
        Calendar december = Calendar.getInstance();
        december.set(2014, Calendar.DECEMBER, 31);
        calendar.setCalendarData(december.getTime());
        // The month string has no leading zero. Moving right from December rolls into January of
        // the next year, and moving left rolls back again.
        assertEquals("2015-1", calendar.clickRightMonth());
        assertEquals("2014-12", calendar.clickLeftMonth());

        calendar.setCalendarData(today.getTime());
        int day = today.get(Calendar.DAY_OF_MONTH);
        // Marks follow rows with a value in the named column: pushupcount marks today and the
        // early day, but not a day that has no table.
        calendar.setQueryName("pushupcount");
        assertTrue(calendar.isMarked(day));
        assertTrue(calendar.isMarked(early));
        assertFalse(calendar.isMarked(day == 3 ? 4 : 3));
        // The seeded rows give no run count, so with runcount today is not marked.
        calendar.setQueryName("runcount");
        assertFalse(calendar.isMarked(day));

        // A run of 0.0 m gives the chart no point (showHistoryData), so it marks no day either.
        DB helper = new DB(RuntimeEnvironment.getApplication());
        helper.insertRunningValueInTable_kevinyearmonthday(System.currentTimeMillis(), 5, "0.0", "0", helper, table);
        calendar.setQueryName("runcount");
        assertFalse(calendar.isMarked(day));
    }
}

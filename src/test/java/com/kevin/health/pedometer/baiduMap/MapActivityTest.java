/*
 * Checks the running map screen on a clock pinned to one day, with a location manager shadow
 * feeding GPS positions north of a start point. One helper places the phone a number of metres
 * north and reports a satellite count in the location extras. step moves the clock one second
 * before each new position, and north keeps the position between calls. The tests follow a run
 * from start through pause and end to the result screen and the day's history chart. They also
 * cover lost GPS, the history button and the offline map download.
 */
package com.kevin.health.pedometer.baiduMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.StartScreens;
import com.kevin.health.pedometer.publicActivity.ActivityCalendar;
import com.kevin.health.pedometer.publicActivity.ActivityCalendarTest;
import com.kevin.health.pedometer.publicActivity.CalendarView;
import com.kevin.health.pedometer.publicActivity.Activity_ResultShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

    private static final double START_LAT = 39.9042, START_LON = 116.4074;
    /**
     * Degrees of latitude per metre: a 6 m step north adds 6 / 111194.93, about 0.000054 degrees.
     */
    private static final double DEGREES_PER_METRE = 1 / 111194.93;
    /** The day android's clock reads: its table name takes padded digits, kevin20261101. */
    private static final Calendar DAY = new GregorianCalendar(2026, Calendar.NOVEMBER, 1, 10, 0);

    /**
     * Shadow of the location manager, used to switch the GPS provider on and off and to deliver
     * positions.
     */
    private ShadowLocationManager gps;
    private double north; // metres north of the start

    @Before
    public void setUp() {
        // Pins the clock to DAY, so the run is saved into that day's table and the calendar below
        // finds it there.
        SystemClock.setCurrentTimeMillis(DAY.getTimeInMillis());
        // Granting fine location and enabling GPS lets the screen start listening at once. A test
        // that wants GPS off disables it before the activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void fix(double metresNorth, int satellites) {
        north = metresNorth;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Only the latitude changes, so the positions lie on one line north and the distance
        // between two of them equals the difference in metres.
        location.setLatitude(START_LAT + metresNorth * DEGREES_PER_METRE);
        location.setLongitude(START_LON);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Time and elapsed realtime come from the current clock, so each position is newer than
        // the last once step has moved the clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The satellite count travels in the satellites extra; the screen's GPS field then shows
        // it, 7 in the run tests.
        extras.putInt("satellites", satellites);
        location.setExtras(extras);
        // simulateLocation delivers the position to the registered listeners; idling then runs
        // whatever the screen posts in response.
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step(double metres) {
        // The positions arrive one second apart, so the run's clock advances between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix(north + metres, 7);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gpsOffAsksAndDecliningCloses() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        // With GPS off the screen shows a dialog, and its negative button closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_negative_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRunAddsStepsOfFiveMetresOrMoreSavesItsRowAndOpensTheResult() throws Exception {
        ActivityController<MapActivity> session = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = session.get();
        fix(0, 7);
        assertEquals("7", text(activity, R.id.textview_map_GPS));
        activity.findViewById(R.id.textview_map_start_button).performClick();
        for (int i = 0; i < 4; i++) step(6);
        step(3); // under 5 m: not added yet
        // 4 × 6 m gives 24; the 3 m step adds nothing.
        assertEquals("24", text(activity, R.id.textview_map_distance));
        step(25); // a jump of 20 m or more is ignored, and the next step starts from there
        step(6);
        // Trace: 24, plus nothing for the 3 m step, plus nothing for the 25 m jump, plus 6 for the
        // step after the jump, gives 30.
        assertEquals("30", text(activity, R.id.textview_map_distance));
        StartScreens.shoot(activity.getWindow(), new File("target/screens/MapActivity-run.png"));

        // A long press pauses the run instead of starting it, and the end button appears.
        activity.findViewById(R.id.textview_map_start_button).performLongClick();
        assertTrue(shown(activity, R.id.textview_map_end_button));
        String paused = text(activity, R.id.textview_map_time_second);
        step(6); // a long-press pause is not resumed by a fix
        // Three more seconds pass with the time text unchanged, so a paused clock does not tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, text(activity, R.id.textview_map_time_second));
        assertEquals("30", text(activity, R.id.textview_map_distance));

        activity.findViewById(R.id.textview_map_end_button).performClick();
        // Ending starts the result screen with resultType 1, the type the history button also
        // uses, and the distance as a string.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_ResultShow.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("resultType", 0));
        assertEquals("30", result.getStringExtra("running_count"));
        session.pause().stop().destroy();
        // After destroy and two more seconds, no task is left on the main looper, which
        // Robolectric reports as a next scheduled time of zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the clock stopped

        // the day's table is the one the other screens make: its history and a later squat row read
        DB helper = new DB(activity);
        // Writes a squat row into the same day's table, so the table holds both the run and the
        // squat.
        helper.insertSquatValueInTable_kevinyearmonthday(System.currentTimeMillis(), 30, "9.0", "0.3", helper, "kevin20261101");
        // History type 1 reads the run's 30 back within 0.5, and type 5 reads exactly 9, the "9.0"
        // passed to the squat insert.
        assertEquals(30f, historyPoint(1), 0.5f);
        assertEquals(9f, historyPoint(5), 0);
    }

    /**
     * Opens the calendar for one result type, shows DAY's month, taps that day, and returns the
     * first y value of the first data set in the line chart.
     */
    private static float historyPoint(int resultType) {
        ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class,
                new Intent().putExtra("resultType", resultType)).setup().get();
        CalendarView days = calendar.findViewById(R.id.calendar);
        days.setCalendarData(DAY.getTime());
        ActivityCalendarTest.tap(days, DAY, 1);
        LineChart chart = calendar.findViewById(R.id.canlendar_chart_line);
        return chart.getData().getDataSets().get(0).getYVals().get(0).getVal();
    }

    @Test
    public void aLostFixPausesAndTheNextFixResumes() {
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        fix(0, 7);
        activity.findViewById(R.id.textview_map_start_button).performClick();
        step(6);
        // Turning the provider off counts as losing GPS: the satellite field shows 0 and the go-on
        // button appears.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(activity, R.id.textview_map_GPS));
        assertTrue(shown(activity, R.id.textview_map_go_on_button));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first position after GPS returns resumes the run, and its 6 m counts: 6 + 6 = 12.
        step(6);
        assertTrue(shown(activity, R.id.textview_map_start_button));
        assertEquals("12", text(activity, R.id.textview_map_distance));
    }

    @Test
    public void historyOpensTheRunningCalendar() {
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        activity.findViewById(R.id.img_running_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCalendar.class.getName(), history.getComponent().getClassName());
        // The history button opens the calendar with resultType 1, the same type the run's result
        // uses.
        assertEquals(1, history.getIntExtra("resultType", 0));
    }

    @Test
    public void theMapCacheButtonOpensTheOfflineMapsWhichDownloadACity() {
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        activity.findViewById(R.id.img_map_download).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The download button's intent is replayed to build the offline maps screen.
        OfflineDemo offline = Robolectric.buildActivity(OfflineDemo.class, intent).setup().get();
        ((TextView) offline.findViewById(R.id.city)).setText("北京");
        offline.findViewById(R.id.start).performClick();
        // Three seconds let the download finish; the list then holds one line: the typed city, two
        // spaces and 100%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        android.widget.ListView list = offline.findViewById(R.id.localmaplist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京  100%", list.getAdapter().getItem(0));
    }
}

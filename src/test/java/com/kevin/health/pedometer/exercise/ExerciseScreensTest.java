/*
 * Drives the push-up, sit-up, squat and pull-up screens under Robolectric the way a user would.
 * Each test builds a screen, clicks through its first-visit dialog and countdown, feeds sensor
 * events by hand, then reads the counter, speed, chart and clock views. The helpers must be called
 * in order: start before any reading can count, nextSet between sets, and end last. end also
 * checks the saved database row, the result screen intent and that nothing is left posted on the
 * looper. setUp pins Android's clock, so the day table that end queries has a fixed name, and
 * registers the sensors the screens listen to.
 */
package com.kevin.health.pedometer.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.kevin.health.pedometer.DB;
import com.kevin.health.pedometer.PullUp.ActivityPullup;
import com.kevin.health.pedometer.PushUp.ActivityPushup;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.SitUP.ActivitySitup;
import com.kevin.health.pedometer.Squat.ActivitySquat;
import com.kevin.health.pedometer.publicActivity.ActivityCalendar;
import com.kevin.health.pedometer.publicActivity.Activity_ResultShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The four counters, as a user goes through a session of each. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseScreensTest {

    /**
     * Gravity along z only, as for a phone lying flat; the sit-up and squat tests return to it
     * after each tilt so that each tilt ends.
     */
    private static final float[] FLAT = {0, 0, 9.8f};
    /**
     * A fixed magnetic vector, sent once before the sit-up and squat accelerometer readings.
     */
    private static final float[] MAGNETIC = {20, 0, -40};

    /**
     * Shadow of the application's SensorManager; sense() delivers its events through this to the
     * listeners the screen under test registered.
     */
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        // android's clock reads the 1st of November, whose day table takes padded digits
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.NOVEMBER, 1, 10, 0).getTimeInMillis());
        // Gives every media source a 100 ms duration and no preparation delay. Robolectric's
        // shadow media player rejects sources it has no info for, so the screens' sounds would
        // fail without this.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // Each type is added so the screens find a default sensor of that type when they register
        // their listeners during setup.
        for (int type : new int[] {Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * Values are cloned so each event owns its array, and a listener that writes into event.values
     * cannot change FLAT or MAGNETIC for later readings.
     */
    private void sense(int type, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(values.clone()).build());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Dismisses the first-visit dialog with its first button, presses start, waits out the countdown. */
    private static void start(Activity activity, int startButton, int dialogButton) {
        // Taken from ShadowDialog, so it must be the latest dialog shown, which right after setup
        // is the screen's first-visit dialog.
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        activity.findViewById(startButton).performClick();
        // Runs six seconds of posted tasks on the paused main looper, long enough for the
        // countdown to finish so the readings that follow are counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Long press ends the set; then "go on" runs the countdown again. */
    private static void nextSet(Activity activity, int startButton, int goOnButton) {
        // Lets the set run two seconds before the long press ends it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(startButton).performLongClick();
        activity.findViewById(goOnButton).performClick();
        // A second full countdown; after it the counter display starts again from 0, as the
        // push-up test checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Ends the session; returns the result intent after checking the saved row and that the closed screen ticks no more. */
    private static Intent end(ActivityController<? extends Activity> session, int startButton, int endButton, String column, String count) {
        Activity activity = session.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(startButton).performLongClick();
        activity.findViewById(endButton).performClick();
        // The table name is built from the clock pinned in setUp. All sets of a session go into a
        // single row, so exactly one row is expected, its column holding the session total as a
        // decimal string such as 12.0.
        Cursor row = new DB(activity).getReadableDatabase().query("kevin20261101", new String[] {column}, null, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(count, row.getString(0));
        row.close();
        // Saving the row also starts the result screen, and the exercise screen finishes itself.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_ResultShow.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle, then idles so pending callbacks run. A next scheduled
        // time of zero means nothing is left posted, so the closed screen left no timer running.
        session.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        return result;
    }

    @Test
    public void pushupsInTwoSetsSaveTheRowAndOpenTheResult() {
        ActivityController<ActivityPushup> session = Robolectric.buildActivity(ActivityPushup.class).setup();
        ActivityPushup activity = session.get();
        start(activity, R.id.textview_pushup_start_button, R.id.textview_positive_button);
        // Seven near readings of 0 count seven reps; the following reading of 8 adds none, so the
        // display stays at 7.
        for (int i = 0; i < 7; i++) sense(Sensor.TYPE_PROXIMITY, 0);
        sense(Sensor.TYPE_PROXIMITY, 8);
        assertEquals("7", text(activity, R.id.textview_pushup_distance));
        // Ending the set and going on clears the display to 0 for the second set.
        nextSet(activity, R.id.textview_pushup_start_button, R.id.textview_pushup_go_on_button);
        assertEquals("0", text(activity, R.id.textview_pushup_distance));
        // Readings of 5 count as well: the saved total is 7 + 5 = 12.0.
        for (int i = 0; i < 5; i++) sense(Sensor.TYPE_PROXIMITY, 5);
        Intent result = end(session, R.id.textview_pushup_start_button, R.id.textview_pushup_end_button, "pushupcount", "12.0");
        assertEquals(2, result.getIntExtra("resultType", 0));
        assertEquals("12.0", result.getStringExtra("pushup_count"));
        // The session's 12 is also stored as the best push-up count in shared preferences.
        assertEquals(12, activity.getSharedPreferences("mPushUpMaxCount", 0).getInt("mPushUpMaxCount", 0));
    }

    @Test
    public void setsBecomeChartPointsAndTheSpeedIsRoundedToOneDecimal() {
        ActivityPushup activity = Robolectric.setupActivity(ActivityPushup.class);
        start(activity, R.id.textview_pushup_start_button, R.id.textview_positive_button);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the set clock reads 4 s
        for (int i = 0; i < 4; i++) sense(Sensor.TYPE_PROXIMITY, 0);
        // the label is computed before each rep: 3 reps in 4 s = 0.75, shown 0.8
        assertEquals("0.8", text(activity, R.id.textview_pushup_speed));
        // Ending the set adds it to the line chart at index 1, after an entry already present,
        // labelled with the set number and valued at the set's 4 reps.
        activity.findViewById(R.id.textview_pushup_start_button).performLongClick();
        com.github.mikephil.charting.data.LineData data =
                ((com.github.mikephil.charting.charts.LineChart) activity.findViewById(R.id.chart_line_pushup)).getData();
        assertEquals("1组", data.getXVals().get(1));
        assertEquals(4f, data.getDataSets().get(0).getYVals().get(1).getVal(), 0);
        assertEquals(1, data.getDataSets().get(0).getYVals().get(1).getXIndex());
        // The set clock is back at zero once the set has ended.
        assertEquals("00:00:00", text(activity, R.id.textview_map_time_hour) + ":"
                + text(activity, R.id.textview_map_time_minute) + ":" + text(activity, R.id.textview_map_time_second));
    }

    @Test
    public void touchCountingOnlyAfterChoosingItInTheSettings() {
        ActivityPushup activity = Robolectric.setupActivity(ActivityPushup.class);
        start(activity, R.id.textview_pushup_start_button, R.id.textview_positive_button);
        // While the screen counts by proximity, a tap on the map area counts nothing.
        activity.findViewById(R.id.RelativeL_mapview).performClick();
        assertEquals("0", text(activity, R.id.textview_pushup_distance));
        activity.findViewById(R.id.img_pushup_settings).performClick();
        // The negative button of the settings dialog switches counting to taps.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_negative_button).performClick();
        activity.findViewById(R.id.RelativeL_mapview).performClick();
        activity.findViewById(R.id.RelativeL_mapview).performClick();
        // In tap mode a near proximity reading adds nothing: the count stays at the two taps.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals("2", text(activity, R.id.textview_pushup_distance));
    }

    @Test
    public void aPauseDuringTheCountdownStopsItUntilGoOn() {
        ActivityPushup activity = Robolectric.setupActivity(ActivityPushup.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_positive_button).performClick();
        activity.findViewById(R.id.textview_pushup_start_button).performClick();
        // Two seconds into the six-second countdown the long press pauses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.textview_pushup_start_button).performLongClick();
        // Even after six more seconds no reading counts and the set clock still shows 00, so the
        // paused countdown never finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals("0", text(activity, R.id.textview_pushup_distance));
        assertEquals("00", text(activity, R.id.textview_map_time_second));
        // Go on runs a full countdown again, after which one near reading counts 1.
        activity.findViewById(R.id.textview_pushup_go_on_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertEquals("1", text(activity, R.id.textview_pushup_distance));
    }

    @Test
    public void historyOpensTheCalendarAndBackTwiceLeaves() {
        ActivityPushup activity = Robolectric.setupActivity(ActivityPushup.class);
        // The history button opens the calendar with resultType 2, the same value the push-up
        // result intent carries.
        activity.findViewById(R.id.img_pushup_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCalendar.class.getName(), history.getComponent().getClassName());
        assertEquals(2, history.getIntExtra("resultType", 0));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast asking for a second press; the second press
        // finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出俯卧撑模式", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void situpsCountEachRiseAndFallOfTheRoll() {
        ActivityController<ActivitySitup> session = Robolectric.buildActivity(ActivitySitup.class).setup();
        ActivitySitup activity = session.get();
        start(activity, R.id.textview_situp_start_button, R.id.textview_save_button);
        // One magnetic reading comes first. After it, each tilt that puts gravity along x and then
        // returns to flat counts one sit-up, so three pairs give 3.
        sense(Sensor.TYPE_MAGNETIC_FIELD, MAGNETIC);
        for (int i = 0; i < 3; i++) {
            sense(Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0);
            sense(Sensor.TYPE_ACCELEROMETER, FLAT);
        }
        assertEquals("3", text(activity, R.id.textview_situp_distance));
        // Saved as 3.0, and the result intent carries resultType 3.
        Intent result = end(session, R.id.textview_situp_start_button, R.id.textview_situp_end_button, "situpcount", "3.0");
        assertEquals(3, result.getIntExtra("resultType", 0));
        assertEquals("3.0", result.getStringExtra("situp_count"));
    }

    @Test
    public void squatsCountEachReturnFromADownwardPitch() {
        ActivityController<ActivitySquat> session = Robolectric.buildActivity(ActivitySquat.class).setup();
        ActivitySquat activity = session.get();
        start(activity, R.id.textview_squat_start_button, R.id.textview_save_button);
        // Each move of gravity onto y and back to flat counts one squat: two in the first set and
        // one after nextSet, saved together as 3.0.
        sense(Sensor.TYPE_MAGNETIC_FIELD, MAGNETIC);
        for (int i = 0; i < 2; i++) {
            sense(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0);
            sense(Sensor.TYPE_ACCELEROMETER, FLAT);
        }
        nextSet(activity, R.id.textview_squat_start_button, R.id.textview_squat_go_on_button);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0);
        sense(Sensor.TYPE_ACCELEROMETER, FLAT);
        Intent result = end(session, R.id.textview_squat_start_button, R.id.textview_squat_end_button, "squatcount", "3.0");
        assertEquals(5, result.getIntExtra("resultType", 0));
        assertEquals("3.0", result.getStringExtra("squat_count"));
    }

    @Test
    public void pullupsCountEachPullAboveTheGravityBaseline() throws InterruptedException {
        ActivityController<ActivityPullup> session = Robolectric.buildActivity(ActivityPullup.class).setup();
        ActivityPullup activity = session.get();
        start(activity, R.id.textview_pullup_start_button, R.id.textview_save_button);
        // 2 m/s² steps 60 ms apart score about 330, inside the screen's 50..600 window up to 400 ms apart
        float[] swing = {9.8f, 7.8f, 9.8f, 11.8f};
        // A rep is four readings (start, dip, back, peak), 240 ms of real time in all; two reps
        // count 2 and are saved as 2.0.
        for (int rep = 0; rep < 2; rep++) {
            for (float y : swing) {
                Thread.sleep(60); // real time: the screen reads System.currentTimeMillis
                sense(Sensor.TYPE_ACCELEROMETER, 0, y, 0);
            }
        }
        assertEquals("2", text(activity, R.id.textview_pullup_distance));
        Intent result = end(session, R.id.textview_pullup_start_button, R.id.textview_pullup_end_button, "pullupcount", "2.0");
        assertEquals(4, result.getIntExtra("resultType", 0));
    }
}

/*
 * Drives the nearby-people screen end to end under Robolectric against a local LBS server that is
 * started once for the class. Results are checked through the MtaSDK log lines the screen writes
 * and through direct StatLbsClient calls. await puts a callback on an option, runs the call, and
 * pumps the main looper until the callback fills answer and opcode. pathLength uses await to count
 * the stored positions of uuid00, so counts taken before and after tracking can be compared. The
 * second test checks decoding and version comparison and never calls the server.
 */
package com.tencent.stat.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.kevin.health.pedometer.ImTalk.Activity_Nearby;
import com.kevin.health.pedometer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import standin.LbsServer;

/** The nearby-people screen against the LBS stand-in (reached as the JVM's HTTP proxy). */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Shared by both tests; built in startServer on the port read from the lbs.port system
     * property.
     */
    private static LbsServer server;
    /**
     * Written only by await's callback; await resets answer to null first, so the poll loop can
     * tell when a reply has arrived.
     */
    private String answer;
    private int opcode;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LbsServer(Integer.getInteger("lbs.port"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private <T extends Option> T await(T option, java.util.function.Consumer<T> call) throws InterruptedException {
        // Without this reset, a reply left from the previous call would end the wait at once.
        answer = null;
        option.setCallback((code, msg) -> { opcode = code; answer = msg; });
        call.accept(option);
        // Polls at most 500 rounds of 10 ms, about 5 s. Each round idles the paused main looper so
        // callbacks posted to it can run. On timeout answer is still null.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return option;
    }

    /** Positions the stand-in holds for uuid00 from 2000 on; asked after all earlier requests. */
    private int pathLength(StatLbsClient client) throws Exception {
        // The hour window runs from 2000 to the end of 2999, so it covers every stored position of
        // uuid00.
        await(new StatLbsQueryOption(1, new JSONArray().put("uuid00")), option -> {
            option.setBeginHour("2000010100");
            option.setEndHour("2999123123");
            client.queryLocations(option);
        });
        // Fails the test if no reply came in time or the reply has no paths.uuid00 array.
        return new JSONObject(answer).getJSONObject("paths").getJSONArray("uuid00").length();
    }

    /**
     * Returns the newest MtaSDK message from the first poll that finds any, then clears the log,
     * so the next call waits for a fresh line. Returns null after about 5 s with none.
     */
    private String lastLog() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MtaSDK");
            if (!logs.isEmpty()) {
                String msg = logs.get(logs.size() - 1).msg;
                ShadowLog.clear();
                return msg;
            }
        }
        return null;
    }

    @Test
    public void registerRequestClearReportAndQueryThePath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and a simulated GPS fix at 22.5431, 114.0579 give every later location
        // request the same position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        StatLbsClient client = StatLbsClient.getInstance(app);
        // another user at the device's position
        await(new StatLbsRegisterOption(), option -> client.register(new StatUser("uuid01"), option));
        // Sends that shared position for uuid01, so the screen's user finds uuid01 at distance 0.
        await(new StatLbsRequestOption(), client::requestLocation);
        assertEquals(0, opcode);

        Activity_Nearby activity = Robolectric.setupActivity(Activity_Nearby.class);
        // Drops earlier log lines so lastLog reads only what the screen writes.
        ShadowLog.clear();
        activity.findViewById(R.id.Button_register).performClick();
        assertTrue(lastLog().endsWith("opcode:0 ,msg:{\"code\":0,\"msg\":\"ok\"}"));
        activity.findViewById(R.id.button_request).performClick();
        String nearby = lastLog();
        assertTrue(nearby, nearby.contains("opcode:0"));
        // The log line carries the JSON reply after its first brace; only that part is decoded.
        List<StatUser> users = StatLbsClient.decode(nearby.substring(nearby.indexOf("{")));
        assertEquals(1, users.size());
        assertEquals("uuid01", users.get(0).getUid());
        // The distance is 0 within 0.01 because both users report the same simulated fix.
        assertEquals(0, users.get(0).getDistance(), 0.01);

        activity.findViewById(R.id.Button_clear).performClick();
        assertTrue(lastLog().contains("opcode:0"));
        // Counted after the clear reply, so the baseline covers everything stored so far.
        int path = pathLength(client);
        activity.findViewById(R.id.Button_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        activity.findViewById(R.id.Button_stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
        // Across 180 simulated seconds of tracking and 360 more after stop, exactly two positions
        // must be added.
        assertEquals(path + 2, pathLength(client));

        ((EditText) activity.findViewById(R.id.editText2)).setText("");
        activity.findViewById(R.id.Button_test).performClick(); // no interval: tracking does not start
        ((EditText) activity.findViewById(R.id.editText2)).setText("5");
        activity.findViewById(R.id.Button_test).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Adds the four positions expected from this 5-second-interval run to the earlier two.
        assertEquals(path + 2 + 3 + 1, pathLength(client));
        activity.findViewById(R.id.Button_query_path).performClick(); // the screen's window holds none

        // once cleared, the other user no longer sees uuid00
        activity.findViewById(R.id.Button_clear).performClick();
        // Waits for the clear reply and empties the log before the client calls below.
        lastLog();
        await(new StatLbsRegisterOption(), option -> client.register(new StatUser("uuid01"), option));
        await(new StatLbsRequestOption(), client::requestLocation);
        // answer holds the nearby reply to the request just made; an empty list shows uuid00 has
        // gone.
        assertEquals(0, StatLbsClient.decode(answer).size());

        StatLbsConfig.getInstance(app).setEnable(false);
        await(new StatLbsRequestOption(), client::requestLocation);
        // Re-enabled before the assert, so a failure does not leave the config disabled.
        StatLbsConfig.getInstance(app).setEnable(true);
        assertEquals(StatLbsClient.OPCODE_DISABLED, opcode);
    }

    @Test
    public void decodeReadsOnlyNearbyAnswersAndVersionsCompareByNumber() {
        List<StatUser> users = StatLbsClient.decode(
                "{\"code\":0,\"users\":[{\"uid\":\"a\",\"distance\":3.5},{\"uid\":\"b\",\"distance\":9}]}");
        assertEquals("b", users.get(1).getUid());
        assertEquals(3.5, users.get(0).getDistance(), 0);
        // decode gives null for a reply without a users array and for text that is not JSON.
        assertNull(StatLbsClient.decode("{\"code\":0,\"msg\":\"ok\"}"));
        assertNull(StatLbsClient.decode("not json"));

        assertEquals(0, VersionUtil.compareVersion("2.2.1", "2.2.1"));
        // Parts compare as numbers: 2 < 10 in the second part, although a string compare would
        // order them the other way.
        assertTrue(VersionUtil.compareVersion("2.2.1", "2.10.0") < 0);
        // A missing part counts as 0, so "2.2" equals "2.2.0".
        assertEquals(0, VersionUtil.compareVersion("2.2", "2.2.0"));
        // The first differing part decides: 3 > 2 regardless of the parts after it.
        assertTrue(VersionUtil.compareVersion("3", "2.9.9") > 0);
        assertTrue(VersionUtil.compareVersion("2.2.1", "0.0.0") > 0);
    }
}

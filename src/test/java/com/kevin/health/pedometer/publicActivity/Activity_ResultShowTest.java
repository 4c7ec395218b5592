/*
 * Opens the result screen with push-up extras and checks its labels, its share picture and its
 * confirm button. The share click must produce a chooser wrapping an ACTION_SEND, whose stream Uri
 * names a non-empty PNG file written directly into the screen's external pictures directory.
 */
package com.kevin.health.pedometer.publicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.StartScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_ResultShowTest {

    @Test
    public void showsThePushupResultSharesItsPictureAndCloses() throws Exception {
        // resultType 2 selects the push-up labels; the count, time and speed strings are shown as
        // passed.
        Intent intent = new Intent().putExtra("resultType", 2).putExtra("pushup_count", "12.0")
                .putExtra("pushup_time", "00:01:05").putExtra("pushup_speed", "0.2");
        Activity_ResultShow activity = Robolectric.buildActivity(Activity_ResultShow.class, intent).setup().get();
        assertEquals("KiKi运动-俯卧撑结果", text(activity, R.id.textview_result_title));
        assertEquals("12.0", text(activity, R.id.textview_result_count));
        assertEquals("俯卧撑数量", text(activity, R.id.textview_result_count_text));
        assertEquals("00:01:05", text(activity, R.id.textview_result_time));
        assertEquals("0.2", text(activity, R.id.textview_result_speed));

        // The window is captured before sharing, for inspection under target/screens.
        StartScreens.shoot(activity.getWindow(), new File("target/screens/Activity_ResultShow.png"));
        activity.findViewById(R.id.textview_result_shared_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri's path is read as a file path, so a file Uri is expected.
        File png = new File(image.getPath());
        assertTrue(png.getPath(), png.isFile() && png.length() > 0);
        assertEquals(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), png.getParentFile());

        // Confirm closes the screen.
        activity.findViewById(R.id.textview_result_confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity_ResultShow activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

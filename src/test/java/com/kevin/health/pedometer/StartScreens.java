/*
 * Opens every launcher activity in the app's manifest under Robolectric, with the location and IM
 * servers running, and saves a PNG of each first screen. Other tests reuse shoot for their own
 * screenshots. The qualifiers fix a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
package com.kevin.health.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Window;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.ImServer;
import standin.LbsServer;

/**
 * The start command (README): opens every launcher screen of the manifest in Robolectric, the
 * host, with the stand-in servers started, and writes a PNG of each first screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

    @Test
    public void start() throws Exception {
        // The port is read from the lbs.port system property.
        LbsServer lbs = new LbsServer(Integer.getInteger("lbs.port"));
        ImServer im = com.tencent.android.talk.ImTestSupport.startServer();
        File dir = new File("target/screens");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The query is limited to this package's MAIN and LAUNCHER activities, so only the app's
        // own entry screens are opened.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Runs the work each screen posted while starting, so the shot shows that work's
            // results.
            ShadowLooper.idleMainLooper();
            shoot(activity.getWindow(), new File(dir, type.getSimpleName() + ".png"));
            System.out.println("started " + type.getName());
        }
        lbs.stop();
        im.stop();
    }

    /** Copies the window as the hardware renderer draws it (each view on a canvas of its own size). */
    public static void shoot(Window window, File file) throws Exception {
        file.getParentFile().mkdirs();
        View root = window.getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already be laid out:
        // a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The callback does nothing. The copy finishes when the main looper is idled next, and
        // after that the bitmap holds the window's pixels.
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

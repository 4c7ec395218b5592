/*
 * Renders an activity's whole window into a bitmap, and writes a bitmap to a named file in a
 * folder as PNG.
 */
package com.kevin.health.pedometer.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture of a screen as drawn and saves it as a PNG.
 */
public class ScreenShot {

    public Bitmap myShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The window must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void saveToSD(Bitmap bitmap, String folder, String name) throws IOException {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            // PNG is lossless, so the quality of 100 is ignored. A false result becomes an
            // IOException, and the finally block closes the stream either way.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + name);
            }
        } finally {
            out.close();
        }
    }
}

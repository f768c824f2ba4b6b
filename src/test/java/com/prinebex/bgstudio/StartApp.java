/*
 * Runs the app's start under Robolectric and saves a PNG of each screen to target/screens/. It
 * grants the three permissions so the splash skips the permission request. It screenshots the
 * splash, then advances the looper 1100 ms so the splash's delayed start of MainActivity fires. It
 * builds MainActivity from that exact intent, idles it and screenshots it. The screenshot helper
 * lays the decor view out at a fixed size and writes the PNG under the working directory.
 */
package com.prinebex.bgstudio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: grants the permissions, launches SplashActivity,
 * lets its timer open MainActivity and writes a PNG of each screen to target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Taken before the looper is advanced, so the image shows the splash screen itself rather
        // than a finishing one.
        screenshot(splash.get(), "splash.png");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the splash's own intent passes along any extras the splash put on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs work MainActivity posted during setup, so the screenshot shows its settled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screenshot(main.get(), "main.png");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Exact measure specs force 1080×1920 px whatever screen Robolectric is configured with,
        // so every PNG has the same size as the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, which is the project root under mvn;
        // mkdirs returns false if the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

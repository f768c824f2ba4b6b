package com.prinebex.bgstudio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.prinebex.bgstudio.Data.ContentData;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's start as the host does it, a test photo, the content server
 * stand-in (stubs/content) at the address remote_config_defaults.xml names, and waiting for the
 * main looper and worker threads.
 */
public class TestSupport {

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    /** SplashActivity with the permissions granted; returns it after its timer has run. */
    public static ActivityController<SplashActivity> splash() {
        grantPermissions();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return splash;
    }

    /** Splash, then the MainActivity its timer starts. */
    public static ActivityController<MainActivity> main() {
        Intent next = shadowOf(splash().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /** The intent that MainActivity starts for a photo picked from the gallery. */
    public static Intent pickPhoto(MainActivity main, File photo) {
        shadowOf(main).getNextStartedActivity();
        main.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the editor with the intent and waits until its worker thread has shown the layers. */
    public static ActivityController<EditorActivityv2> editor(Intent intent) {
        ActivityController<EditorActivityv2> editor = Robolectric.buildActivity(EditorActivityv2.class, intent).setup();
        EditorActivityv2 activity = editor.get();
        idleUntil(() -> activity.stickerView.stickers.size() >= 2 && activity.stickerView.handlingSticker == null, 60000);
        return editor;
    }

    /** A red disc on a blue ground, saved as JPEG with the given EXIF orientation. */
    public static File photo(String name, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Serves stubs/content at base_url's port; the caller stops it (server.stop(0)). */
    public static HttpServer contentServer() throws Exception {
        HttpServer server = null;
        for (int tries = 0; server == null; tries++) {  // another test run on this machine may hold the port
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException e) {
                if (tries > 600) throw e;
                Thread.sleep(500);
            }
        }
        File root = new File("stubs/content");
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath().replaceAll("/+", "/"));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with short sleeps for worker threads and downloads, until done. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Resets the process-wide state the app keeps in ContentData (and Glide's, tied to a test's cache folder). */
    public static void reset() {
        com.bumptech.glide.Glide.tearDown();
        ContentData.is_premium = false;
        ContentData.trial_period = true;
        ContentData.sessionDataList.clear();
        ContentData.sessionDataPath.clear();
    }
}

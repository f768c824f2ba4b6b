package com.prinebex.bgstudio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scaling and cropping helpers. Each returns a new bitmap, so callers may recycle the source.
 */
public class BitmapUtils {

    /**
     * Keeps the aspect and scales both sides by sqrt(pixels / (w * h)), so the result holds about
     * that many pixels: 80000 gives 346x231 for a 3:2 photo.
     */
    public static Bitmap scaleToExact(Bitmap bitmap, int pixels) {
        double ratio = Math.sqrt(pixels / ((double) bitmap.getWidth() * bitmap.getHeight()));
        // max(1, ...) keeps a side from rounding to 0, which Bitmap.createBitmap rejects.
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * ratio));
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Always ARGB_8888, whatever the source's config. FILTER_BITMAP_FLAG samples bilinearly
        // when the size changes.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        // An empty rect gives a 0-sized bitmap, which createBitmap rejects.
        Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A null paint makes an unfiltered 1:1 copy of rect.
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
        return result;
    }
}

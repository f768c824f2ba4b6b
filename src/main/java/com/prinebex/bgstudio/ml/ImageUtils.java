package com.prinebex.bgstudio.ml;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Image helpers for the segmentation model's input.
 */
public class ImageUtils {

    /**
     * Resizes to w x h with bilinear filtering, as ColorBall does; a new bitmap each time.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int w, int h) {
        Bitmap resizedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedBitmap;
    }
}

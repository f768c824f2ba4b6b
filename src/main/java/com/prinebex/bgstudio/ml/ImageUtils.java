package com.prinebex.bgstudio.ml;

import android.graphics.Bitmap;

import com.prinebex.bgstudio.utils.BitmapUtils;

/**
 * Image helpers for the segmentation model's input.
 */
public class ImageUtils {

    /**
     * Resizes to w x h with bilinear filtering, as ColorBall does; a new bitmap each time.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int w, int h) {
        // Only a name over scaleBitmap; the result is always ARGB_8888.
        return BitmapUtils.scaleBitmap(bitmap, w, h);
    }
}

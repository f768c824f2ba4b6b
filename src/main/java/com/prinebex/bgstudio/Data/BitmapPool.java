/*
 * Holds process-wide static bitmap slots; the class initializer allocates one 9000 by 1000
 * ARGB_8888 bitmap when the class first loads.
 */
package com.prinebex.bgstudio.Data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapPool {
    public static Bitmap bmFull = null;
    public static BitmapDrawable bitmapDrawable = null;

    static {
        bmFull = Bitmap.createBitmap(9000, 1000, Bitmap.Config.ARGB_8888);
    }
}

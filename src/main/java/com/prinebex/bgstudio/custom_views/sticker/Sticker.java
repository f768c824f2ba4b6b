package com.prinebex.bgstudio.custom_views.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prinebex.bgstudio.Data.ContentData;

/**
 * One layer of the StickerView: an image placed by its matrix (image pixels to view pixels), with
 * the look the editor saves in ContentData.StickerData.
 */
public abstract class Sticker {
    public String tag = "";
    public String img_id = "";
    public String src_hash;
    /** 0 normal, 1 screen (ContentData.BLEND_MODE). */
    public int blend_mode = ContentData.BLEND_MODE.NORMAL;
    public int alpha = 255;
    /** Multiplied into the image's colours; white leaves them as they are. */
    public int color = Color.WHITE;
    /** Box blur radius in image pixels; 0 is sharp. */
    public int blur = 0;
    /** A locked sticker is drawn but never picked by touch. */
    public boolean is_locked = false;

    private final Matrix matrix = new Matrix();
    private Bitmap rendered, blurred, blurredFrom;
    private Drawable renderedFrom;
    private int blurredRadius;

    public abstract Drawable getDrawable();

    public abstract void setDrawable(Drawable drawable);

    /** The sticker's own matrix: changes made to it move the sticker. */
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public int getWidth() {
        return getBitmap().getWidth();
    }

    public int getHeight() {
        return getBitmap().getHeight();
    }

    /** The image in its own pixels: a BitmapDrawable's bitmap, else the drawable drawn once. */
    Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (rendered == null || renderedFrom != drawable) {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            rendered = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(rendered));
            renderedFrom = drawable;
        }
        return rendered;
    }

    /** The bitmap as shown: blurred by blur (kept until blur or the image changes). */
    Bitmap getShownBitmap() {
        Bitmap bitmap = getBitmap();
        if (blur <= 0) {
            return bitmap;
        }
        if (blurred == null || blurredRadius != blur || blurredFrom != bitmap) {
            blurred = boxBlur(bitmap, blur);
            blurredRadius = blur;
            blurredFrom = bitmap;
        }
        return blurred;
    }

    PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Corners in view pixels: left-top, right-top, left-bottom, right-bottom (x, y each). */
    float[] getMappedCorners() {
        float w = getWidth(), h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] < getWidth() && point[1] >= 0 && point[1] < getHeight();
    }

    /**
     * Three passes of a box blur of the given radius, across and then down, on premultiplied
     * channels so transparent edges do not darken.
     */
    static Bitmap boxBlur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[][] channels = new int[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            channels[0][i] = a;
            channels[1][i] = ((pixels[i] >> 16) & 0xff) * a / 255;
            channels[2][i] = ((pixels[i] >> 8) & 0xff) * a / 255;
            channels[3][i] = (pixels[i] & 0xff) * a / 255;
        }
        int[] temp = new int[w * h];
        for (int[] channel : channels) {
            for (int pass = 0; pass < 3; pass++) {
                for (int y = 0; y < h; y++) blurLine(channel, temp, y * w, 1, w, radius);
                for (int x = 0; x < w; x++) blurLine(temp, channel, x, w, h, radius);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int a = channels[0][i];
            int r = a == 0 ? 0 : Math.min(255, channels[1][i] * 255 / a);
            int g = a == 0 ? 0 : Math.min(255, channels[2][i] * 255 / a);
            int b = a == 0 ? 0 : Math.min(255, channels[3][i] * 255 / a);
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Mean over 2 * radius + 1 neighbours of one row or column, edges repeated. */
    private static void blurLine(int[] in, int[] out, int start, int step, int n, int radius) {
        int sum = 0;
        for (int i = -radius; i <= radius; i++) {
            sum += in[start + Math.max(0, Math.min(n - 1, i)) * step];
        }
        for (int i = 0; i < n; i++) {
            out[start + i * step] = sum / (2 * radius + 1);
            sum += in[start + Math.min(n - 1, i + radius + 1) * step] - in[start + Math.max(0, i - radius) * step];
        }
    }
}

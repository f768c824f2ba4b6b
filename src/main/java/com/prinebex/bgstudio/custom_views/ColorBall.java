/*
 * Represents a crop handle: a resource image scaled to 40x40 pixels, an id, and a Point holding
 * the image's top-left corner. The Point is stored, not copied, so the setters also move the
 * caller's Point, and anyone holding that Point moves the handle.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class ColorBall {
    static int counter = 0;
    Bitmap bitmap;
    Point position;
    Context context;
    int ballId;

    public ColorBall(Context context, int resourceBitmap, Point position, int ballId) {
        // scale the bitmap to a manageable size (40x40)
        this.ballId = ballId;
        this.bitmap = tfResizeBilinear(BitmapFactory.decodeResource(context.getResources(),
            resourceBitmap), 40, 40);

        this.context = context;
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setX(int x) {
        position.x = x;
    }
    public void addX(int x) {
        position.x += x;
    }

    public void setY(int y) {
        position.y = y;
    }
    public void addY(int y) {
        position.y += y;
    }
    public int getX() {
        return position.x;
    }
    public int getY() {
        return position.y;
    }
    public int getWidthOfBall() {
        return bitmap.getWidth();
    }
    public int getHeightOfBall() {
        return bitmap.getHeight();
    }

    public int getID() {
        return ballId;
    }

    /**
     * Stretches the whole source onto a w by h bitmap with no paint and without keeping the aspect
     * ratio. A 120x60 image becomes 40x40, shrunk to a third across and two thirds down. A null
     * source gives null.
     */
    public Bitmap tfResizeBilinear(Bitmap bitmap, int w, int h) {
        if(bitmap == null) return null;
        Bitmap resizedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), null);
        return resizedBitmap;
    }

}

/*
 * ConstraintLayout that clips everything it draws, children included, to a rounded rectangle with
 * a 40 dp corner radius. Each draw renders the normal content into an offscreen bitmap, erases the
 * corner areas outside the rounded shape with a cached alpha mask, then copies the result onto the
 * real canvas. The mask is built on the first draw and rebuilt only when the canvas size changes.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

public class RoundedCornerConstraint extends ConstraintLayout {
    /**
     * Plain anti-aliased paint used to copy the masked offscreen bitmap onto the real canvas.
     */
    private Paint paint;
    /**
     * CLEAR mode erases destination pixels wherever the drawn mask has alpha, which is how the
     * corners are removed.
     */
    private Paint maskPaint;
    private float cornerRadius;
    private Bitmap maskBitmap;

    private static final float CORNER_RADIUS = 40.0f;

    public RoundedCornerConstraint(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerConstraint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Fills the whole mask opaque, then clears the rounded rectangle inside it, so alpha is left
     * only in the four corner regions beyond each arc; for 200 by 100 pixels, everything but those
     * small corner pieces ends up transparent.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return mask;
    }

    /**
     * Every constructor calls this to set the paints and the radius.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 40 dp is converted to pixels for the current screen density; at density 2.0 this gives
        // 80 pixels.
        cornerRadius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Without this, a ViewGroup can be drawn through dispatchDraw alone, which skips the
        // overridden draw and so the rounding.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new ARGB_8888 bitmap the size of the canvas is made on every draw; it needs an alpha
        // channel so the corners can be erased to transparent.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);
        // The mask is made at the first size and made again when the size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        // Drawing the mask with maskPaint clears offscreen pixels wherever the mask is opaque,
        // that is, in the corners.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        // Only the masked copy reaches the real canvas, so the corners show whatever lies behind
        // this view.
        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
    }
}

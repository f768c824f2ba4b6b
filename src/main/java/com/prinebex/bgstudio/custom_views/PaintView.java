/*
 * Freehand drawing surface. Each touch-down starts a Path stored with the current stroke width,
 * alpha and style flags, and moves extend it with smoothed curves. Every draw repaints the whole
 * stroke list onto an offscreen bitmap, which is then copied to the screen. init must run before
 * the first draw, since it creates that bitmap at display size and sets the starting colour and
 * width. blur, emboss and normal choose the style for later strokes, and clear drops all strokes.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PaintView extends View {


    public int strokeWidth;
    public float alpha = 1.0f;

    /**
     * Minimum finger travel, in pixels on either axis, before a move adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public static int BRUSH_SIZE = 20;
    private boolean emboss;
    private MaskFilter mEmboss;
    public static final int DEFAULT_COLOR = Color.RED;
    public static final int DEFAULT_BG_COLOR = Color.WHITE;
    private float mX, mY;
    private Path mPath;
    private Paint mPaint;
    private ArrayList<FingerPath> paths = new ArrayList<>();
    private int currentColor;
    private int backgroundColor = DEFAULT_BG_COLOR;
    private boolean blur;
    private MaskFilter mBlur;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xff);
        mEmboss = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL);
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint with the last point as control, which smooths the line: from
            // (0,0), a move to (10,2) adds a curve ending at (5,1).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchStart(float x, float y) {
        // The FingerPath keeps this same Path object, so later moves drawn into mPath appear in
        // the stored stroke.
        mPath = new Path();
        FingerPath fp = new FingerPath(currentColor, emboss, blur, strokeWidth, mPath, alpha);
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public void blur() {
        emboss = false;
        blur = true;
    }

    private void touchUp() {
        // Ends the stroke at the last point accepted by touchMove, because the curves stop at
        // midpoints short of it.
        mPath.lineTo(mX, mY);
    }

    public  void clear() {
        backgroundColor = DEFAULT_BG_COLOR;
        paths.clear();
        normal();
        invalidate();
    }

    public void emboss() {
        emboss = true;
        blur = false;
    }

    public void init(DisplayMetrics metrics) {

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        currentColor = DEFAULT_COLOR;
        strokeWidth = BRUSH_SIZE;
    }

    public void normal() {
        emboss = false;
        blur = false;
    }

    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bitmap is wiped with the background colour and every stroke is redrawn each frame,
        // so drawing time grows with the number of strokes.
        mCanvas.drawColor(backgroundColor);
        // Any mask filter set here is replaced inside the loop by each path's own.
        mPaint.setMaskFilter(mBlur);
        for (FingerPath fp : paths) {
            // every path is drawn with the view's current alpha
            mPaint.setColor(Color.argb((int)(alpha*255),255,0,0));
            // Width and mask filter come from the stroke as it was recorded; emboss wins if both
            // flags are set, and a stroke with neither flag is drawn plain.
            mPaint.setStrokeWidth(fp.strokeWidth);
            mPaint.setMaskFilter(null);
            if (fp.emboss) mPaint.setMaskFilter(mEmboss);
            else if (fp.blur) mPaint.setMaskFilter(mBlur);
            mCanvas.drawPath(fp.path, mPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);


        canvas.restore();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);

                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);

                break;
            case MotionEvent.ACTION_UP:
                touchUp();

                break;
            // Other actions are consumed without a redraw.
            default:
                return true;
        }
        invalidate();
        return true;
    }
}

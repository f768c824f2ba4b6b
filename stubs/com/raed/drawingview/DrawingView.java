// Stand-in for DrawingView: shows a background image fitted to the view and draws touch strokes over it, with undo / redo / clear and a pan-and-zoom mode.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    private final BrushSettings brushSettings = new BrushSettings();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // Strokes in background pixels; the drawing layer holds the done ones.
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Bitmap background;
    private Bitmap drawing;
    private Stroke current;
    private boolean undoAndRedoEnabled = true;
    private boolean zoomMode;
    private float scaleFactor = 1f;
    private float translationX, translationY;
    private float lastFocusX, lastFocusY, lastSpan;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    /**
     * May be called from any thread: starts a new, empty drawing the image's size over it and
     * shows it fitted to the view, unzoomed.
     */
    public void setBackgroundImage(Bitmap image) {
        synchronized (this) {
            background = image;
            drawing = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            strokes.clear();
            undone.clear();
            current = null;
            scaleFactor = 1f;
            translationX = 0;
            translationY = 0;
        }
        postInvalidate();
    }

    /**
     * A new bitmap the background's size: the background with the strokes drawn on it.
     */
    public synchronized Bitmap exportDrawing() {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(drawing, 0, 0, null);
        return result;
    }

    public void setUndoAndRedoEnable(boolean enabled) {
        synchronized (this) {
            undoAndRedoEnabled = enabled;
            if (!enabled) {
                strokes.clear();
                undone.clear();
            }
        }
    }

    public void undo() {
        synchronized (this) {
            if (strokes.isEmpty()) {
                return;
            }
            undone.add(strokes.remove(strokes.size() - 1));
            drawing.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(drawing);
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
        invalidate();
    }

    public void redo() {
        synchronized (this) {
            if (undone.isEmpty()) {
                return;
            }
            Stroke stroke = undone.remove(undone.size() - 1);
            strokes.add(stroke);
            new Canvas(drawing).drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    public void clear() {
        synchronized (this) {
            strokes.clear();
            undone.clear();
            current = null;
            if (drawing != null) {
                drawing.eraseColor(Color.TRANSPARENT);
            }
        }
        invalidate();
    }

    public void enterZoomMode() {
        zoomMode = true;
        current = null;
        invalidate();
    }

    public void exitZoomMode() {
        zoomMode = false;
    }

    public boolean isInZoomMode() {
        return zoomMode;
    }

    /**
     * The zoom over the fitted image, 1 when it just fits.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        invalidate();
    }

    /**
     * The pan in view pixels.
     */
    public float getDrawingTranslationX() {
        return translationX;
    }

    public void setDrawingTranslationX(float translationX) {
        this.translationX = translationX;
        invalidate();
    }

    public float getDrawingTranslationY() {
        return translationY;
    }

    public void setDrawingTranslationY(float translationY) {
        this.translationY = translationY;
        invalidate();
    }

    /**
     * Background pixels to view pixels: fitted and centred, then zoomed about the view's centre,
     * then panned. An unmeasured view counts as the image's size.
     */
    private Matrix viewMatrix() {
        int bw = background.getWidth(), bh = background.getHeight();
        float vw = viewWidth(), vh = viewHeight();
        float fit = Math.min(vw / bw, vh / bh);
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((vw - bw * fit) / 2, (vh - bh * fit) / 2);
        matrix.postScale(scaleFactor, scaleFactor, vw / 2, vh / 2);
        matrix.postTranslate(translationX, translationY);
        return matrix;
    }

    private float viewWidth() {
        return getWidth() > 0 || background == null ? getWidth() : background.getWidth();
    }

    private float viewHeight() {
        return getHeight() > 0 || background == null ? getHeight() : background.getHeight();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background == null) {
            return;
        }
        canvas.save();
        canvas.concat(viewMatrix());
        canvas.drawBitmap(background, 0, 0, bitmapPaint);
        canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomMode) {
            zoom(event);
        } else {
            draw(event);
        }
        return true;
    }

    private synchronized void draw(MotionEvent event) {
        if (background == null) {
            return;
        }
        Matrix matrix = viewMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.paint.setColor(brushSettings.getColor());
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                float onScreen = brushSettings.getSelectedBrushSize() * Math.min(viewWidth(), viewHeight()) / 4f;
                current.paint.setStrokeWidth(Math.max(1f, onScreen / matrix.mapRadius(1f)));
                current.path.moveTo(point[0], point[1]);
                // A tap with no move still leaves a dot.
                current.path.lineTo(point[0] + 0.01f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                    new Canvas(drawing).drawPath(current.path, current.paint);
                    undone.clear();
                    if (undoAndRedoEnabled) {
                        strokes.add(current);
                    }
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * One finger pans; two or more pan by their centre and scale by their spread.
     */
    private synchronized void zoom(MotionEvent event) {
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float focusX = 0, focusY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                focusX += event.getX(i);
                focusY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        focusX /= count;
        focusY /= count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
            }
        }
        span /= count;

        if (action == MotionEvent.ACTION_MOVE) {
            float ratio = count > 1 && lastSpan > 0 ? span / lastSpan : 1f;
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scaleFactor * ratio));
            ratio = newScale / scaleFactor;
            // The image point under the last focus stays under the new focus.
            float cx = viewWidth() / 2, cy = viewHeight() / 2;
            translationX = focusX - cx - ratio * (lastFocusX - cx - translationX);
            translationY = focusY - cy - ratio * (lastFocusY - cy - translationY);
            scaleFactor = newScale;
            invalidate();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
    }
}

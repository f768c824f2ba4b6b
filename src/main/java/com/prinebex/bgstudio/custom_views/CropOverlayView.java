/*
 * Draws a resizable crop rectangle over other content and lets the user drag it by eight handles.
 * Handles 0 to 3 sit on the corners and share their Points with the corner fields. Handles 4 to 7
 * sit on the edge midpoints, which every draw recomputes from the diagonal of handles 0 and 2.
 * onDraw darkens the area outside the rectangle, draws a grid inside it, then draws the handles.
 * onTouchEvent picks a handle on touch down and rewrites the linked corners on each move.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinebex.bgstudio.R;

import java.util.ArrayList;

public class CropOverlayView extends View {
    private static final String TAG = CropOverlayView.class.getSimpleName();

    Paint paint;
    Canvas maskCanvas;
    /**
     * These are the bounds of the diagonal formed by handles 0 and 2, in handle top-left
     * coordinates. Every draw and every SetRegion call refreshes them.
     */
    public int minx = 0, miny = 0, maxx = 0, maxy = 0;
    /**
     * Holds half the handle width once a draw or SetRegion has run, and 20 before that.
     */
    public int bias = 20;
    /**
     * Chooses which pair of handles defines the rectangle: 1 means handles 0 and 2, 2 (the start
     * value) means handles 1 and 3, and 3 means an edge handle was grabbed.
     */
    int dragMode = 2;
    private ArrayList<ColorBall> colorballs;
    /**
     * Index of the handle under the current gesture, or -1 when touch down hit none. Ids equal
     * list indexes, so this indexes colorballs directly.
     */
    private int balID = 0;
    /**
     * The four corner Points are the very objects handed to handles 0 to 3, and the four mid
     * Points those of handles 4 to 7, so writing a field moves its handle.
     */
    Point bottomLeftPoint, topLeftPoint, bottomRightPoint, topRightPoint, leftMidPoint, bottomMidPoint, rightMidPoint, topMidPoint;
    Point touchPoint;
    boolean initialized = false;
    int viewWidth = 0;
    int viewHeight = 0;
    int ballWidth = 0;
    int ballHeight = 0;
    /**
     * When false, touches are not consumed and no handles are drawn, though the darkened mask
     * still is.
     */
    public boolean enabled = true;


    public CropOverlayView(Context context) {
        super(context);
        init(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        setFocusable(true);
        maskCanvas = new Canvas();
        bottomRightPoint = new Point();
        bottomRightPoint.x = 150;
        bottomRightPoint.y = 120;
        bottomLeftPoint = new Point();
        bottomLeftPoint.x = 50;
        bottomLeftPoint.y = 120;
        topLeftPoint = new Point();
        topLeftPoint.x = 50;
        topLeftPoint.y = 20;
        topRightPoint = new Point();
        topRightPoint.x = 150;
        topRightPoint.y = 20;
        // Each handle is inserted at the index equal to its id, an order that onTouchEvent and
        // onDraw depend on.
        colorballs = new ArrayList<>();
        colorballs.add(0, new ColorBall(context, R.drawable.gray_circle, bottomRightPoint, 0));
        colorballs.add(1, new ColorBall(context, R.drawable.gray_circle, bottomLeftPoint, 1));
        colorballs.add(2, new ColorBall(context, R.drawable.gray_circle, topLeftPoint, 2));
        colorballs.add(3, new ColorBall(context, R.drawable.gray_circle, topRightPoint, 3));

        leftMidPoint = new Point();
        bottomMidPoint = new Point();
        rightMidPoint = new Point();
        topMidPoint = new Point();

        colorballs.add(4, new ColorBall(context, R.drawable.gray_circle, leftMidPoint, 4));
        colorballs.add(5, new ColorBall(context, R.drawable.gray_circle, bottomMidPoint, 5));
        colorballs.add(6, new ColorBall(context, R.drawable.gray_circle, rightMidPoint, 6));
        colorballs.add(7, new ColorBall(context, R.drawable.gray_circle, topMidPoint, 7));


    }


    /**
     * Moves the corner handles onto the given rectangle and recomputes the midpoints. It then
     * marks the view initialized, so onDraw keeps these corners, paints the mask onto maskCanvas
     * and requests a redraw.
     */
    public void SetRegion(Rect cr){

        bottomRightPoint.x = cr.right;
        bottomRightPoint.y = cr.bottom;
        bottomLeftPoint.x = cr.left;
        bottomLeftPoint.y = cr.bottom;
        topLeftPoint.x = cr.left;
        topLeftPoint.y = cr.top;
        topRightPoint.x = cr.right;
        topRightPoint.y = cr.top;

        // The bounds come only from the diagonal of handles 0 and 2; handles 1 and 3 were just set
        // to the other two corners of the same rectangle.
        minx = Math.min(colorballs.get(0).getX(), colorballs.get(2).getX());
        maxx = Math.max(colorballs.get(0).getX(), colorballs.get(2).getX());
        miny = Math.min(colorballs.get(0).getY(), colorballs.get(2).getY());
        maxy = Math.max(colorballs.get(0).getY(), colorballs.get(2).getY());

        leftMidPoint.x = minx;
        leftMidPoint.y = (maxy+miny)/2;
        bottomMidPoint.x = (maxx+minx)/2;
        bottomMidPoint.y = maxy;
        rightMidPoint.x = maxx;
        rightMidPoint.y = (maxy+miny)/2;
        topMidPoint.x = (maxx+minx)/2;
        topMidPoint.y = miny;

        initialized = true;

        // Adding half the handle width turns top-left positions into handle centres. For example,
        // rect (100, 50, 300, 200) with 40px handles gives left 320 and right 120, which are
        // swapped below to 120..320, plus top 70 and bottom 220.
        int left = colorballs.get(0).getWidthOfBall() / 2 + bottomRightPoint.x;
        int top = colorballs.get(2).getWidthOfBall() / 2 + topLeftPoint.y;
        int right = colorballs.get(2).getWidthOfBall() / 2 + topLeftPoint.x;
        int bottom = colorballs.get(0).getWidthOfBall() / 2 + bottomRightPoint.y;
        bias = colorballs.get(0).getWidthOfBall() / 2;

        if (left > right) { // swap left and right so that left < right
            int tmp = left;
            left = right;
            right = tmp;
        }
        if (top > bottom) { // swap top and bottom in order top < bottom
            int tmp = top;
            top = bottom;
            bottom = tmp;
        }
        // Four dark bands (above, left of, right of and below the hole) cover everything but the
        // hole. viewWidth and viewHeight come from the last draw and stay 0 before the first one.
        paint.setColor(Color.parseColor("#DD000000"));
        maskCanvas.drawRect(0, 0, viewWidth, top, paint);
        maskCanvas.drawRect(0, top, left, bottom, paint);
        maskCanvas.drawRect(right, top, viewWidth, bottom, paint);
        maskCanvas.drawRect(0, bottom, viewWidth, viewHeight, paint);
        paint.setColor(getResources().getColor(R.color.lightgray));

        // Draws four lines each way, with i = 0 and i = 3 on the hole's edges. Spacing uses
        // integer division, so a 200px wide hole starting at 120 gets lines at 120, 186, 252 and
        // 318.
        for (int i = 0; i < 4; i++) {
            int x = ((right - left) / 3) * i + left;
            int y = ((bottom - top) / 3) * i + top;
            maskCanvas.drawRect(x, top, x + 2, bottom, paint);
            maskCanvas.drawRect(left, y, right, y + 2, paint);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#00000000"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        paint.setColor(Color.parseColor("#22000000"));
        if(!initialized)   {
            // On the first draw only, the corners go to 10% and 90% of the width and 30% and 70%
            // of the height. A 1000x800 view puts them at x 100 and 900, y 240 and 560.
            bottomRightPoint.x = (int) (viewWidth * 0.9f);
            bottomRightPoint.y = (int) (viewHeight * 0.7f);
            bottomLeftPoint.x = (int) (viewWidth * 0.1f);
            bottomLeftPoint.y = (int) (viewHeight * 0.7f);
            topLeftPoint.x = (int) (viewWidth * 0.1f);
            topLeftPoint.y = (int) (viewHeight * 0.3f);
            topRightPoint.x = (int) (viewWidth * 0.9f);
            topRightPoint.y = (int) (viewHeight * 0.3f);

            ballWidth = colorballs.get(0).getWidthOfBall();
            ballHeight = colorballs.get(0).getHeightOfBall();
            initialized = true;
        }


        // The midpoint handles are placed again on every draw from the diagonal of handles 0 and
        // 2, so they follow whatever corners the last move set.
        minx = Math.min(colorballs.get(0).getX(), colorballs.get(2).getX());
        maxx = Math.max(colorballs.get(0).getX(), colorballs.get(2).getX());
        miny = Math.min(colorballs.get(0).getY(), colorballs.get(2).getY());
        maxy = Math.max(colorballs.get(0).getY(), colorballs.get(2).getY());

        leftMidPoint.x = minx;
        leftMidPoint.y = (maxy+miny)/2;
        bottomMidPoint.x = (maxx+minx)/2;
        bottomMidPoint.y = maxy;
        rightMidPoint.x = maxx;
        rightMidPoint.y = (maxy+miny)/2;
        topMidPoint.x = (maxx+minx)/2;
        topMidPoint.y = miny;

        // Mode 1 bounds the hole by handles 0 and 2, while modes 2 and 3 use handles 1 and 3. The
        // steps otherwise match SetRegion but paint onto the view's canvas.
        if (dragMode == 1) {
            int left = colorballs.get(0).getWidthOfBall() / 2 + bottomRightPoint.x;
            int top = colorballs.get(2).getWidthOfBall() / 2 + topLeftPoint.y;
            int right = colorballs.get(2).getWidthOfBall() / 2 + topLeftPoint.x;
            int bottom = colorballs.get(0).getWidthOfBall() / 2 + bottomRightPoint.y;
            bias = colorballs.get(0).getWidthOfBall() / 2;
            if (left > right) { // swap left and right so that left < right
                int tmp = left;
                left = right;
                right = tmp;
            }
            if (top > bottom) { // swap top and bottom in order top < bottom
                int tmp = top;
                top = bottom;
                bottom = tmp;
            }
            paint.setColor(Color.parseColor("#DD000000"));
            canvas.drawRect(0, 0, viewWidth, top, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, viewWidth, bottom, paint);
            canvas.drawRect(0, bottom, viewWidth, viewHeight, paint);
            paint.setColor(getResources().getColor(R.color.lightgray));

            for (int i = 0; i < 4; i++) {
                int x = ((right - left) / 3) * i + left;
                int y = ((bottom - top) / 3) * i + top;
                canvas.drawRect(x, top, x + 2, bottom, paint);
                canvas.drawRect(left, y, right, y + 2, paint);
            }
        }   else {
            int left = colorballs.get(0).getWidthOfBall() / 2 + bottomLeftPoint.x;
            int top = colorballs.get(2).getWidthOfBall() / 2 + topRightPoint.y;
            int right = colorballs.get(2).getWidthOfBall() / 2 + topRightPoint.x;
            int bottom = colorballs.get(0).getWidthOfBall() / 2 + bottomLeftPoint.y;
            bias = colorballs.get(0).getWidthOfBall() / 2;
            if (left > right) { // swap left and right so that left < right
                int tmp = left;
                left = right;
                right = tmp;
            }
            if (top > bottom) { // swap top and bottom in order top < bottom
                int tmp = top;
                top = bottom;
                bottom = tmp;
            }
            paint.setColor(Color.parseColor("#DD000000"));
            canvas.drawRect(0, 0, viewWidth, top, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, viewWidth, bottom, paint);
            canvas.drawRect(0, bottom, viewWidth, viewHeight, paint);
            paint.setColor(getResources().getColor(R.color.lightgray));

            for (int i = 0; i < 4; i++) {
                int x = ((right - left) / 3) * i + left;
                int y = ((bottom - top) / 3) * i + top;
                canvas.drawRect(x, top, x + 2, bottom, paint);
                canvas.drawRect(left, y, right, y + 2, paint);
            }
        }
        new BitmapDrawable();
        for (ColorBall ball : colorballs) {
            if (enabled)
                canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), new Paint());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled)
            return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) { // ACTION_DOWN 시작했을경우
            balID = -1;
            touchPoint = new Point(x, y);
            for (ColorBall ball : colorballs) {
                int x2 = ball.getX() + ball.getWidthOfBall(); // 시작 x 좌표를 기준으로 해당 view의 width를 더해 오른쪽 끝 x 좌표를 구함
                int y2 = ball.getY() + ball.getHeightOfBall(); // 시작 y 좌표를 기준으로 해당 view의 height를 더해 아랫쪽 끝 y 좌표를 구함
                paint.setColor(Color.CYAN);
                // Hit test: half the distance from the touch to the handle image's bottom-right
                // corner must be under one handle width. For a handle at (100,100), that corner is
                // at (140,140), and a touch at (180,140) gives 40 / 2 = 20 < 40, a hit. The first
                // hit in list order wins.
                double a = Math.pow(x2 - x, 2);
                double b = Math.pow(y2 - y, 2);
                double distance = Math.sqrt(a + b) / 2;
                if (distance < ball.getWidthOfBall()) {
                    balID = ball.getID();

                    // Grabbing handle 1 or 3 lets that pair drive the rectangle, grabbing 0 or 2
                    // lets the other pair drive it, and grabbing a midpoint selects edge mode.
                    if(balID == 1 || balID == 3) dragMode = 2 ; // inverted corners mode
                    else if(balID == 0 || balID == 2) dragMode = 1 ; // border corners mode
                    else dragMode = 3;

                    invalidate(); // view 다시 그리기
                    break;
                }
                invalidate();
            }
            // Leaving ACTION_DOWN unconsumed means the view gets no further events of this
            // gesture.
            if (balID == -1)
                return false;
        } else if (action == MotionEvent.ACTION_MOVE) { //Action Mode The finger moves
            if (balID <= -1)
                return false;
            // The handle's top-left corner jumps to the finger rather than keeping the offset from
            // where it was grabbed.
            colorballs.get(balID).setX(x);
            colorballs.get(balID).setY(y);
            paint.setColor(Color.CYAN);
            if (dragMode == 1) { // border corners
                // Handles 1 and 3 take their coordinates from the diagonal 0–2. With 0 at
                // (300,200) and 2 at (100,50), handle 1 goes to (300,50) and handle 3 to
                // (100,200).
                colorballs.get(1).setX(colorballs.get(0).getX());
                colorballs.get(1).setY(colorballs.get(2).getY());

                colorballs.get(3).setX(colorballs.get(2).getX());
                colorballs.get(3).setY(colorballs.get(0).getY());

            }
            else if (dragMode == 2) { // inverted corners
               // Mirrors mode 1: handles 0 and 2 are derived from the held pair, 1 and 3.
               colorballs.get(0).setX(colorballs.get(1).getX());
               colorballs.get(0).setY(colorballs.get(3).getY());
               colorballs.get(2).setX(colorballs.get(3).getX());
               colorballs.get(2).setY(colorballs.get(1).getY());


            } else {
                // Finds which corner handle sits at each corner of the current bounds. The grabbed
                // edge handle then moves both corners on its side along one axis: 4 the left x, 5
                // the bottom y, 6 the right x, 7 the top y.
                int minx = Math.min(colorballs.get(0).getX(), colorballs.get(2).getX());
                int maxx = Math.max(colorballs.get(0).getX(), colorballs.get(2).getX());
                int miny = Math.min(colorballs.get(0).getY(), colorballs.get(2).getY());
                int maxy = Math.max(colorballs.get(0).getY(), colorballs.get(2).getY());
                int topLeft = -1, topRight = -1, bottomLeft= -1, bottomRight = -1;

                for (int i = 0 ; i < 4; i++) {
                    ColorBall cb = colorballs.get(i);
                    if(cb.getX() == minx && cb.getY() == miny) topLeft = i;
                    if(cb.getX() == minx && cb.getY() == maxy) bottomLeft = i;
                    if(cb.getX() == maxx && cb.getY() == miny) topRight = i;
                    if(cb.getX() == maxx && cb.getY() == maxy) bottomRight = i;

                }

                switch (balID){

                    case 4 : colorballs.get(topLeft).setX(x);
                        colorballs.get(bottomLeft).setX(x);
                        break;
                    case 5 : colorballs.get(bottomLeft).setY(y);
                        colorballs.get(bottomRight).setY(y);
                        break;
                    case 6 : colorballs.get(bottomRight).setX(x);
                        colorballs.get(topRight).setX(x);
                        break;
                    case 7 : colorballs.get(topRight).setY(y);
                        colorballs.get(topLeft).setY(y);
                        break;

                }

            }
            invalidate(); // view 리프레쉬
        }
        // Returning true keeps ACTION_MOVE events coming for this gesture.
        invalidate(); // view 리프레쉬
        return true;
    }

    public void setEnable(boolean b) {
        enabled = b;
    }


    /**
     * Paints a rectangle in the paint's current color onto maskCanvas. It spans from the
     * bottom-right corner's x to the top-left corner's x, and from the top-left y to the
     * bottom-right y.
     */
    public void shade_region_between_points() {
        int left = bottomRightPoint.x;
        int top = topLeftPoint.y;
        int right = topLeftPoint.x;
        int bottom = bottomRightPoint.y;
        maskCanvas.drawRect(left, top, right, bottom, paint);
    }


}

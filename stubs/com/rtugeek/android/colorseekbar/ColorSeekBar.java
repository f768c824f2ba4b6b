// Stand-in for ColorSeekBar: a bar over a colour gradient; dragging picks the colour and position 0-100.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.BLACK};
    // There is no alpha bar here: the colour stays opaque.
    private static final int ALPHA_BAR_POSITION = 255;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorBarPosition;
    private OnColorChangeListener onColorChangeListener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
    }

    /**
     * XML attributes beyond the standard View ones are ignored in this stub, unlike ColorSeekBar,
     * which reads its own attributes such as colour seeds and bar height.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    /**
     * The gradient's colour at the bar position.
     */
    public int getColor() {
        float at = colorBarPosition / 100f * (COLORS.length - 1);
        int i = Math.min((int) at, COLORS.length - 2);
        float f = at - i;
        int from = COLORS[i], to = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, radius * 0.6f, right, radius * 1.4f, barPaint);
        float x = left + (right - left) * colorBarPosition / 100f;
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, radius, radius * 0.8f, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, radius, radius * 0.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float radius = getHeight() / 2f;
            float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
            float fraction = right > left ? (event.getX() - left) / (right - left) : 0;
            // Positions always run 0 to 100 in this stub, unlike ColorSeekBar, whose maximum
            // position can be changed.
            int position = Math.round(Math.min(1f, Math.max(0f, fraction)) * 100);
            if (position != colorBarPosition) {
                colorBarPosition = position;
                invalidate();
                if (onColorChangeListener != null) {
                    onColorChangeListener.onColorChangeListener(colorBarPosition, ALPHA_BAR_POSITION, getColor());
                }
            }
        }
        return true;
    }
}

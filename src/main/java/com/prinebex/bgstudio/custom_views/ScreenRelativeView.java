/*
 * RelativeLayout whose onDraw, whenever the framework calls it, paints the whole canvas with a
 * single fixed color; the four constructors only pass their arguments to the parent.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScreenRelativeView extends RelativeLayout {
    public ScreenRelativeView(Context context) {
        super(context);
    }

    public ScreenRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScreenRelativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // An alpha of 0xff makes the fill fully opaque, so nothing behind the view shows through
        // where it is drawn.
        int a = 0xff;
        int r = 0xff;   int g = 0;   int b = 0xff;    // background color

        canvas.drawColor(Color.argb(a, r, g, b));
    }
}

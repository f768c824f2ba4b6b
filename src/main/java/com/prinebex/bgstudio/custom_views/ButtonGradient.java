/*
 * Fills the view's background with a rounded left-to-right gradient whose colors drift endlessly
 * through start, mid, end, mid and back to start. start() builds a fresh GradientDrawable and a
 * repeating animator whose update listener rewrites the drawable's colors every frame. Every
 * constructor and setColors call start(), and it cancels the animator it replaces. The window
 * callbacks stop the current animator on detach and start it again on attach.
 */
package com.prinebex.bgstudio.custom_views;

import android.animation.ArgbEvaluator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ButtonGradient extends View {
    /**
     * These are public and the update listener reads them on every frame, so assigning one
     * directly changes the animation at once. The drawable's initial three-color gradient only
     * picks the new value up on the next start().
     */
    public int start = Color.parseColor("#6D89FE");
    public int mid = Color.parseColor("#BEC494");
    public int end = Color.parseColor("#B54FCC");
    float cornerRadius = 20;
    /**
     * Holds the animator now driving the background. start() cancels it before storing a new one
     * here, and the window callbacks stop and restart it.
     */
    ValueAnimator animator;

    public ButtonGradient(Context context) {
        super(context);
        start();
    }

    public ButtonGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        start();
    }

    public ButtonGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start();
    }

    /**
     * Each call builds a new drawable and starts another animator in place of the earlier one.
     */
    public void setColors(int s, int m, int e) {
        start = s;
        mid = m;
        end = e;
        start();
    }

    public void start() {
        final GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start,
                        mid,
                        end});
        drawable.setCornerRadius(cornerRadius);

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        // Runs for 15 seconds per cycle and restarts until cancelled, so the fraction goes 0 to 1
        // over and over.
        final ValueAnimator valueAnimator = TimeAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(15000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);



        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float evenUpdateFraction = animation.getAnimatedFraction();
                int fromColor, toColor;
                float weight;


                // Each quarter of the cycle blends one pair of colors, with the weight rescaled to
                // 0..1. For example, fraction 0.6 lands in the third branch, going from end toward
                // mid with weight (0.6 - 0.5) / 0.25 = 0.4. At 0.25 the first branch wins with
                // weight 1, which gives mid, the same color the next branch gives at weight 0.
                if (0.0 <= evenUpdateFraction && evenUpdateFraction <= 0.25) {
                    fromColor = start;
                    toColor = mid;
                    weight = evenUpdateFraction / 0.25f;
                } else if (0.25 <= evenUpdateFraction && evenUpdateFraction <= 0.5) {
                    fromColor = mid;
                    toColor = end;
                    weight = (evenUpdateFraction - 0.25f) / 0.25f;
                } else if (0.5 <= evenUpdateFraction && evenUpdateFraction <= 0.75) {
                    fromColor = end;
                    toColor = mid;
                    weight = (evenUpdateFraction - 0.5f) / 0.25f;
                } else {
                    fromColor = mid;
                    toColor = start;
                    weight = (evenUpdateFraction - 0.75f) / 0.25f;
                }

                int a = (Integer) argbEvaluator.evaluate(weight, fromColor, toColor);
                float[] hsv1 = new float[3];
                Color.colorToHSV(a, hsv1);

                // The right-hand color keeps the blended hue and brightness but has its saturation
                // raised by 0.3.
                hsv1[1] += 0.3f;
                int b = Color.HSVToColor(hsv1);
                drawable.setColors(new int[]{a,b});
            }

        });
        setBackground(drawable);
        if (animator != null) animator.cancel();
        animator = valueAnimator;
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

}

/*
 * A slider panel that inflates the toolbox_adjust layout into itself and wires three sliders
 * (blur, color and opacity) to callbacks that callers register after construction. Every
 * constructor runs init, so the child views and listeners exist as soon as the view is built. Blur
 * updates its "px" label live while dragging but reports only when the finger lifts. Color reports
 * only on touch release. Opacity reports on every change, converted from a percentage to an alpha
 * value. All three listener fields start null.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.R;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class ToolBoxAdjust extends LinearLayout {
    public ColorSeekBar seekBarColor, seekBarOpacity;
    public IndicatorSeekBar indicatorSeekBarBlur;
    private TextView tvColor, tvOpacity, tvBlur;
    private OnColorChanged onColorChanged;
    private OnBlurChanged onBlurChanged;
    private OnOpacityChanged onOpacityChanged;

    public ToolBoxAdjust(Context context) {
        super(context);
        init();
    }

    public ToolBoxAdjust(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxAdjust(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxAdjust(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating with this panel as root attaches the layout's children to it, so findViewById on
     * the returned view finds them. The seek bars are public so callers can set their starting
     * values directly.
     */
    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_adjust, this);
        tvColor = rootView.findViewById(R.id.tv_Color2);
        tvOpacity = rootView.findViewById(R.id.tv_Opac2);
        tvBlur = rootView.findViewById(R.id.tv_Blur2);
        indicatorSeekBarBlur = rootView.findViewById(R.id.seekBarBlur);
        seekBarColor = rootView.findViewById(R.id.seekBarColor);
        seekBarOpacity = rootView.findViewById(R.id.seekBarOpacity);

        indicatorSeekBarBlur.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The label shows the raw progress with a "px" suffix: progress 12 gives "12px".
                // It is refreshed on every seek step.
                tvBlur.setText(indicatorSeekBarBlur.getProgress() + "px");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Fires once per drag, at release, rather than on every intermediate step; a
                // listener must be registered before the first drag ends.
                onBlurChanged.onBlurChanged(indicatorSeekBarBlur.getProgress());
            }
        });
        seekBarColor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP reports, so one drag gives one callback carrying the color under
                // the finger at release. Returning false leaves the event unconsumed, so the
                // ColorSeekBar still processes the touch itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onColorChanged.onColorChanged(seekBarColor.getColor());
                }
                return false;
            }
        });
        seekBarOpacity.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i, int i1, int i2) {
               // While no listener is registered, both the callback and the percentage label
               // update are skipped. Worked example: i = 50 gives 50 * 2.55 = 127.5, which the int
               // cast truncates to 127, and the label reads "50%"; i = 100 gives 255.
               if (onOpacityChanged!=null){
                   // percent (0..100) to alpha (0..255)
                   onOpacityChanged.onOpacityChanged((int)(i * 2.55f));
                   tvOpacity.setText(i + "%");
               }

            }
        });

    }

    /**
     * Each of these three setters keeps one listener per event, replacing any earlier one.
     */
    public void onBlurChanged(OnBlurChanged onBlurChanged) {
        this.onBlurChanged = onBlurChanged;
    }

    public void onColorChanged(OnColorChanged onColorChanged) {
        this.onColorChanged = onColorChanged;
    }
    public void onOpacityChanged(OnOpacityChanged onOpacityChanged){
        this.onOpacityChanged = onOpacityChanged;
    }


    /**
     * Receives the packed color int returned by ColorSeekBar.getColor.
     */
    public interface OnColorChanged {
        void onColorChanged(int value);
    }

    /**
     * Receives an alpha value from 0 to 255 derived from the opacity percentage.
     */
    public interface OnOpacityChanged {
        void onOpacityChanged(int value);
    }

    /**
     * Receives the blur seek bar's progress, the same number the label shows in px.
     */
    public interface OnBlurChanged {
        void onBlurChanged(int value);
    }
}

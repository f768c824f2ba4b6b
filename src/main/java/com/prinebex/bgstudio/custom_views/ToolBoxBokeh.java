/*
 * A background-effects panel that inflates toolbox_bokeh and wires a blur IndicatorSeekBar, a
 * color ColorSeekBar and an opacity ColorSeekBar to listeners registered through onBlurChanged,
 * onColorChanged and onOpacityChanged. It also holds a ToolBoxViewAbstract bottom bar titled
 * "Background Effects", whose close icon is replaced by a pink add icon. Blur shows its value live
 * and reports on release, color reports on touch release, and opacity reports each change as
 * 0..255 alpha. Every constructor calls init, and the listeners start null.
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

public class ToolBoxBokeh extends LinearLayout {
    /**
     * Public so owners can register close/done handlers on the bar directly.
     */
    public ToolBoxViewAbstract bottomBar;
    /**
     * Package-private, so only classes in this package can reach the sliders directly.
     */
    ColorSeekBar seekBarColor, seekBarOpacity;
    IndicatorSeekBar indicatorSeekBarBlur;
    private TextView tvColor, tvOpacity, tvBlur;
    private OnColorChanged onColorChanged;
    private OnBlurChanged onBlurChanged;
    private OnOpacityChanged onOpacityChanged;

    public ToolBoxBokeh(Context context) {
        super(context);
        init();
    }

    public ToolBoxBokeh(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxBokeh(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxBokeh(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_bokeh, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        tvColor = rootView.findViewById(R.id.tv_Color2);
        tvOpacity = rootView.findViewById(R.id.tv_Opac2);
        tvBlur = rootView.findViewById(R.id.tv_Blur2);
        indicatorSeekBarBlur = rootView.findViewById(R.id.seekBarBlur);
        seekBarColor = rootView.findViewById(R.id.seekBarColor);
        seekBarOpacity = rootView.findViewById(R.id.seekBarOpacity);
        // Only the close icon's image and tint change; a click on it still goes to the bar's
        // OnClose listener.
        bottomBar.setText("Background Effects");
        bottomBar.ivClose.setImageResource(R.drawable.ic_add);
        bottomBar.ivClose.setColorFilter(getResources().getColor(R.color.color_pink));
        indicatorSeekBarBlur.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Label text is the progress plus "px", e.g. 8 becomes "8px", refreshed on every
                // step.
                tvBlur.setText(indicatorSeekBarBlur.getProgress() + "px");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Reported once per drag when the finger lifts; the blur listener must already be
                // set by then.
                onBlurChanged.onBlurChanged(indicatorSeekBarBlur.getProgress());
            }
        });
        seekBarColor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reports only on ACTION_UP, giving one callback per gesture. Returning false lets
                // ColorSeekBar keep handling the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onColorChanged.onColorChanged(seekBarColor.getColor());
                }
                return false;
            }
        });
        seekBarOpacity.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i, int i1, int i2) {
                // Without a listener, neither the callback nor the label runs. Example: i = 40
                // gives 40 * 2.55 = 102.0, so the callback receives 102 and the label reads "40%".
                if (onOpacityChanged != null) {
                    // percent (0..100) to alpha (0..255)
                    onOpacityChanged.onOpacityChanged((int) (i * 2.55f));
                    tvOpacity.setText(i + "%");
                }

            }
        });

    }

    /**
     * Each setter here holds a single listener per event; a later call replaces the earlier one.
     */
    public void onBlurChanged(OnBlurChanged onBlurChanged) {
        this.onBlurChanged = onBlurChanged;
    }

    public void onColorChanged(OnColorChanged onColorChanged) {
        this.onColorChanged = onColorChanged;
    }

    public void onOpacityChanged(OnOpacityChanged onOpacityChanged) {
        this.onOpacityChanged = onOpacityChanged;
    }


    /**
     * Value is the int color from ColorSeekBar.getColor.
     */
    public interface OnColorChanged {
        void onColorChanged(int value);
    }

    /**
     * Value is alpha in 0..255.
     */
    public interface OnOpacityChanged {
        void onOpacityChanged(int value);
    }

    /**
     * Value is the blur slider's progress, shown in px.
     */
    public interface OnBlurChanged {
        void onBlurChanged(int value);
    }
}

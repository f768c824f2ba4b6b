/*
 * A panel with two platform SeekBars (a mask slider and a background slider), their labels and a
 * bottom bar, all exposed as public fields. The bar's close button is hidden, leaving only the
 * done action. No listeners are attached here, so callers set ranges, handle changes and update
 * tvMask and tvBg themselves.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinebex.bgstudio.R;

public class ToolBoxTwoSeekbar extends LinearLayout {
    public ToolBoxViewAbstract bottomBar;
    public SeekBar seekBarMask, seekBarBg;
    public TextView tvMask, tvBg;

    public ToolBoxTwoSeekbar(Context context) {
        super(context);
        init();
    }

    public ToolBoxTwoSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxTwoSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxTwoSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_twoseekbar, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        // GONE also removes the close icon's space from the bar's layout.
        bottomBar.ivClose.setVisibility(GONE);
        seekBarMask = rootView.findViewById(R.id.seekBarMask);
        // The background slider is bound to the id seekBar, not a background-specific id, so any
        // change to the layout ids must keep this pairing.
        seekBarBg = rootView.findViewById(R.id.seekBar);
        tvMask = rootView.findViewById(R.id.tvMask);
        tvBg = rootView.findViewById(R.id.tvBg);
    }
}

/*
 * A plain container that inflates the toolbox_blur layout and exposes its bottom bar, a platform
 * SeekBar and a value TextView as public fields. It attaches no listeners, so callers wire the
 * slider themselves and keep the label in step with it.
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

public class ToolBoxSeekbar extends LinearLayout {
    public ToolBoxViewAbstract bottomBar;
    public SeekBar seekBar;
    public TextView textView;

    public ToolBoxSeekbar(Context context) {
        super(context);
        init();
    }

    public ToolBoxSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this lookup, so the three fields are set right after construction as
     * long as the layout contains these ids.
     */
    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_blur, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        seekBar = rootView.findViewById(R.id.seekBar);
        textView = rootView.findViewById(R.id.tvValue);
    }
}

/*
 * A selection top bar with a back button, select-all and deselect-all checkboxes and a count
 * label, exposed as public fields for callers to wire. hide, show and toggle slide the bar up by
 * 60 dp or back to 0 over 300 ms. All three update isHide, so toggle always flips relative to
 * whichever state was requested last.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.R;

public class ToolBoxSelectTopBar extends LinearLayout {
    public ImageView btnBack;
    public CheckBox btnCheckAll, btnCheckNone;
    public TextView tvNumber;
    private View rootView;
    /**
     * Records the last requested position, not whether an animation has finished.
     */
    private boolean isHide = false;

    public ToolBoxSelectTopBar(Context context) {
        super(context);
        init();
    }

    public ToolBoxSelectTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxSelectTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxSelectTopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Uses the display's xdpi, not its density, so px = round(dp * xdpi / 160); for example, xdpi
     * 320 and dp -60 give -120 px.
     */
    private int dp2px(int dp) {
        return Math.round((dp) * ((Resources.getSystem().getDisplayMetrics().xdpi) / 160f));  //1 dp = xdpi / 160 px
    }

    public void hide() {
        // rootView is this panel itself, because inflate with a root returns that root.
        // translationY is absolute, so repeated hide calls do not accumulate.
        rootView.animate().setDuration(300).translationY(dp2px(-60));
        isHide = true;
    }

    public void init() {
        rootView = inflate(getContext(), R.layout.toolbox_topbar_select, this);
        btnBack = rootView.findViewById(R.id.ivBack);
        btnCheckAll = rootView.findViewById(R.id.cbSelectAll);
        btnCheckNone = rootView.findViewById(R.id.cbDeSelectAll);
        tvNumber = rootView.findViewById(R.id.tvCount);
    }

    public void show() {
        rootView.animate().setDuration(300).translationY(dp2px(0));
        isHide = false;
    }

    public void toggle() {
        // Chooses the target from the recorded state: hidden moves to 0, shown moves to -60 dp.
        // The flag is flipped right away, before the animation ends.
        if (isHide) {
            rootView.animate().setDuration(300).translationY(dp2px(0));
        } else {
            rootView.animate().setDuration(300).translationY(dp2px(-60));
        }
        isHide = !isHide;
    }
}

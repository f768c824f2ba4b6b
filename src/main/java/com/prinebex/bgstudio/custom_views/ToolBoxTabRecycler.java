/*
 * A RelativeLayout that holds a MultiAdaptersTabRecyclerView and a bottom bar whose close icon
 * becomes a gray back arrow and whose done icon shows a hide or add symbol. hide slides the tab
 * list down by Utils.getToPx(2000) over 200 ms, and show returns it to 0 over 500 ms. Each also
 * swaps the done icon and sets is_hiding, which callers can read.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.utils.Utils;

public class ToolBoxTabRecycler extends RelativeLayout {
    public ToolBoxViewAbstract bottomBar;
    public MultiAdaptersTabRecyclerView tabRecyclerView;
    /**
     * Public, and set before each animation starts, so it reflects the requested state rather than
     * a finished one.
     */
    public boolean is_hiding = false;

    public ToolBoxTabRecycler(Context context) {
        super(context);
        init();
    }

    public ToolBoxTabRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxTabRecycler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxTabRecycler(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    public void hide() {
        is_hiding = true;
        // Only the tab list moves; the bottom bar stays in place. The translation is absolute, so
        // repeated calls do not stack.
        tabRecyclerView.animate().setDuration(200).translationY(Utils.getToPx(2000));
        // The done icon becomes an add icon while the list is hidden; show restores the hide icon.
        bottomBar.ivDone.setImageResource(R.drawable.ic_add);
    }

    public void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_tabrecycler, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        tabRecyclerView = rootView.findViewById(R.id.tabRecyclerView);

        // These icon and tint changes override the defaults the bottom bar sets in its own init,
        // which has already run by this point.
        bottomBar.ivClose.setImageResource(R.drawable.ic_arrow_back);
        bottomBar.ivClose.setColorFilter(getResources().getColor(R.color.lightgray));
        bottomBar.ivDone.setImageResource(R.drawable.ic_hide);
        bottomBar.ivDone.setColorFilter(getResources().getColor(R.color.color_blue));

    }

    public void show() {
        is_hiding = false;
        // Animates back over 500 ms, slower than the 200 ms hide.
        tabRecyclerView.animate().setDuration(500).translationY(Utils.getToPx(0));
        bottomBar.ivDone.setImageResource(R.drawable.ic_hide);
    }
}

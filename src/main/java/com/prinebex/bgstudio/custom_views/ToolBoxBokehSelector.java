/*
 * A picker panel that shows bokeh items in a horizontal RecyclerView backed by BokehAdapter, above
 * a bottom bar captioned "Add background effects". Item taps from the adapter are forwarded to the
 * single OnItemClicked listener set through onItemClicked. Every constructor calls init.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.adapters.BokehAdapter;
import com.prinebex.bgstudio.utils.Utils;

public class ToolBoxBokehSelector extends LinearLayout {
    public ToolBoxViewAbstract bottomBar;
    public RecyclerView recyclerview1;
    private OnItemClicked onItemClicked;

    public ToolBoxBokehSelector(Context context) {
        super(context);
        init();
    }

    public ToolBoxBokehSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxBokehSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxBokehSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_bokeh_select, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        recyclerview1 = rootView.findViewById(R.id.recyclerview1);
        // Horizontal and not reversed, so items run left to right in adapter order.
        recyclerview1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter takes the application context from the static Utils.mActivity, so that field
        // must be set before this view is constructed or init throws a NullPointerException.
        BokehAdapter bokehAdapter = new BokehAdapter(Utils.mActivity.getApplicationContext(), new BokehAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentData.BokehItem mBokehItem) {
                // Taps made before a listener is registered are dropped.
                if (onItemClicked!=null) onItemClicked.onItemClicked(mBokehItem);
            }
        });
        recyclerview1.setAdapter(bokehAdapter);
        bottomBar.setText("Add background effects");

    }

    /**
     * Keeps one listener, replacing any earlier one.
     */
    public void onItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }


    /**
     * Receives the BokehItem the adapter reported for the tapped row.
     */
    public interface OnItemClicked {
        void onItemClicked(ContentData.BokehItem bokehItem);
    }
}

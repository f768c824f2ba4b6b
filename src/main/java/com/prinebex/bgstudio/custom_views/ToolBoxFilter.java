/*
 * A filter picker that lists ContentData.BokehItem entries in a horizontal RecyclerView backed by
 * FilterAdapter, above a bottom bar captioned "Select filter". Adapter taps are forwarded to the
 * one OnItemClicked listener registered through onItemClicked. Every constructor calls init, so
 * the list and its adapter are ready right after construction.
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
import com.prinebex.bgstudio.adapters.FilterAdapter;
import com.prinebex.bgstudio.utils.Utils;

public class ToolBoxFilter extends LinearLayout {
    public ToolBoxViewAbstract bottomBar;
    public RecyclerView recyclerview1;
    private OnItemClicked onItemClicked;

    public ToolBoxFilter(Context context) {
        super(context);
        init();
    }

    public ToolBoxFilter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxFilter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolBoxFilter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        View rootView;
        rootView = inflate(getContext(), R.layout.toolbox_filter, this);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        recyclerview1 = rootView.findViewById(R.id.recyclerview1);
        // Horizontal, unreversed layout: items scroll left to right in adapter order.
        recyclerview1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The application context comes from the static Utils.mActivity, which must be set before
        // construction or init throws a NullPointerException.
        FilterAdapter filterAdapter = new FilterAdapter(Utils.mActivity.getApplicationContext(), new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentData.BokehItem mBokehItem) {
                // If no listener is set yet, the tap is ignored.
                if (onItemClicked!=null) onItemClicked.onItemClicked(mBokehItem);
            }
        });
        recyclerview1.setAdapter(filterAdapter);
        bottomBar.setText("Select filter");

    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void onItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }


    /**
     * Filters are delivered as the same BokehItem type the adapter reports.
     */
    public interface OnItemClicked {
        void onItemClicked(ContentData.BokehItem bokehItem);
    }
}

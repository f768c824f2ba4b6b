/*
 * Tabbed pager view: setup turns each ContentData.Group into a RecyclerPageFragment page with its
 * own tab, and forwards item clicks from the selected page to the listener registered through
 * onItemClicked. init inflates the layout and must run before setup or invalidate, and the host
 * sets style before setup so each page receives it in its arguments. A page gets its click
 * listener only when it is selected, and a one-time forced selection of page 0 covers the starting
 * page.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.RecyclerPageFragment;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;

import java.io.Serializable;

public class TabRecyclerView extends RelativeLayout implements Serializable {

    RelativeLayout mainLayout;
    View rootView;
    SmartTabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set through onItemClicked; it may stay null, in which case clicks are dropped.
     */
    public TabRecycleAdapter.OnItemClickListener listener;
    AppCompatActivity activity;
    /**
     * Copied into each page's arguments during setup, so changing it afterwards does not affect
     * pages already built.
     */
    public  int style=0;

    public TabRecyclerView(Context context) {
        super(context);
        init();
    }

    public TabRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TabRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        rootView = inflate(getContext(), R.layout.tab_recycler, this);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

    }

    @Override
    public void invalidate() {
        viewPager.invalidate();
    }

    public void onItemClicked(TabRecycleAdapter.OnItemClickListener l) {
        listener = l;
    }

    /**
     * Stays true until the first resting scroll report, because ViewPager sends no onPageSelected
     * for its starting page; this flag gives page 0 its click listener once.
     */
    Boolean pendingFirstSelect = true;
    public void setup(AppCompatActivity activity, ContentData.Group[] groups) {
        this.activity = activity;
        // With zero or one group, the tab strip gets height 0 and is hidden, while the pager still
        // works; with zero groups, no pages are added.
        if (groups.length <= 1) {
            ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
            layoutParams.height = 0;
            tabLayout.setLayoutParams(layoutParams);
        }

        FragmentPagerItems pagerItems = new FragmentPagerItems(activity);
        for (ContentData.Group group : groups) {
            Bundle args1 = new Bundle();

            // Each page receives its group serialized under "data" and the current style under
            // "style" in its arguments.
            args1.putSerializable("data", group);
            args1.putInt("style", style);
            pagerItems
                    .add(FragmentPagerItem.of(group.title, RecyclerPageFragment.class,args1));
        }

        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                activity.getSupportFragmentManager(), pagerItems);
        // Keeps up to 10 pages on each side of the current one alive, so with 21 groups or fewer
        // no page fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        // The tab strip is bound only after the adapter is set, because it builds its tabs from
        // the pager's adapter.
        tabLayout.setViewPager(viewPager);
        // This is set rather than added, so a later setOnPageChangeListener call on the pager
        // would replace it and stop the click forwarding.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // A report with zero offset means the pager is resting on a page; the first such
                // report selects page 0, whatever position it carries.
                if (pendingFirstSelect && positionOffset == 0 && positionOffsetPixels == 0 ) {
                    onPageSelected(0);
                    pendingFirstSelect = false;
                }
            }

            @Override
            public void onPageSelected(int pos) {
                // The cast holds because setup registers only RecyclerPageFragment pages.
                RecyclerPageFragment fragment= (RecyclerPageFragment)adapter.getPage(pos);
                // A new wrapper listener is installed every time this page is selected.
                fragment.onItemClicked(new TabRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TabRecycleAdapter.MyViewHolder holder, int position, int itemPosition, ContentData.StickerItemData data) {
                        if (listener != null) {
                            // The page index pos is passed in place of the fragment's own position
                            // argument, so the receiver learns which tab the item came from;
                            // holder, itemPosition and data pass through unchanged.
                            listener.onItemClick(holder, pos, itemPosition, data);
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}

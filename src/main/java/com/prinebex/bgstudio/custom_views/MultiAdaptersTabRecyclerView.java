/*
 * Shows one row of a two-dimensional group table as swipeable tabs. setup stores the table and
 * activity, builds one RecyclerPageFragment page per group in row 0, and attaches the pager and
 * tab strip; changeIndex later rebuilds the pages from another row. Each group reaches its
 * fragment in a Bundle under data, together with the view's style. Page-change listeners give the
 * selected fragment a wrapper click listener that forwards to the one set through onItemClicked,
 * reporting the tab position as the section. setup must run before changeIndex, which reuses the
 * pager items and adapter that setup creates.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.RecyclerPageFragment;
import com.prinebex.bgstudio.adapters.CustomFragmentStatePagerItemAdapter;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;

import java.io.Serializable;

public class MultiAdaptersTabRecyclerView extends RelativeLayout implements Serializable{
    ViewPager viewPager;
    RelativeLayout mainLayout;
    SmartTabLayout tabLayout;
    FragmentPagerItems pagerItems;
    FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Rows of tab groups; current_index picks the row shown, and tab positions index into that
     * row.
     */
    ContentData.Group[][] groups;
    View rootView;
    public TabRecycleAdapter.OnItemClickListener listener;
    /**
     * Passed to every page as style; it must be set before setup or changeIndex to reach the
     * pages.
     */
    public int style=0;
    /**
     * Shared by both page-change listeners and cleared after the first zero-offset scroll, so the
     * initial-page handling runs once per view.
     */
    Boolean firstScroll=true;
    AppCompatActivity activity;
    public int current_index=0;
    public MultiAdaptersTabRecyclerView(Context context) {
        super(context);
        init();
    }

    public MultiAdaptersTabRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiAdaptersTabRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MultiAdaptersTabRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }



    /**
     * Replaces the page list with the groups of the given row and rebinds the tab strip so it
     * makes tabs for the new pages. The row must exist in groups.
     */
    public void changeIndex(int current_index){
        this.current_index=current_index;
        pagerItems.clear();
        for(ContentData.Group g: groups[this.current_index]){
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",g);
            bundle.putInt("style",style);
            pagerItems.add(FragmentPagerItem.of(g.title,RecyclerPageFragment.class,bundle));
        }
        tabLayout.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(1);
        setTabIcons();
        invalidate();

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // ViewPager does not call onPageSelected for the page shown first, so the first
                // settled scroll report stands in for it and wires page 0.
                if(firstScroll && positionOffset==0 &&  positionOffsetPixels   ==  0) {
                    onPageSelected(0);
                    firstScroll=false;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // getPage returns null for a page whose fragment has not been created yet; such a
                // page gets no listener until it is selected again.
                if(pagerAdapter.getPage(position)!=null)
                ((RecyclerPageFragment)pagerAdapter.getPage(position)).onItemClicked(new TabRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TabRecycleAdapter.MyViewHolder vh, int section, int pos, ContentData.StickerItemData stickerItemData) {
                        if(listener!=null){
                            // position is the tab index captured when the page was selected; the
                            // fragment's own section argument is dropped.
                            listener.onItemClick(vh,position,pos,stickerItemData);
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(pageChangeListener);

        viewPager.setCurrentItem(0);
        // A row of one group has no page 1, so no page changed above: its page is wired here.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    public void init(){
        rootView =   inflate(getContext(), R.layout.tab_recycler,this);
        mainLayout=rootView.findViewById(R.id.rlMain);

        tabLayout = rootView.findViewById(R.id.viewpagertab);
        viewPager = rootView.findViewById(R.id.viewpager);
    }
    public void invalidate(){
        viewPager.invalidate();
        tabLayout.invalidate();
    }
    public void onItemClicked(TabRecycleAdapter.OnItemClickListener listener){
        this.listener=listener;
    }
    /**
     * Sets the factory the tab strip uses for each tab: a default ic_bokeh icon plus the group
     * title, with the icon replaced by the thumbnail of the group's first sticker when the group
     * has any. The factory reads current_index as each tab is made, so tabs follow the row active
     * at that moment.
     */
    public void setTabIcons() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.custom_tab_icon, container, false);
                ImageView icon = layout.findViewById(R.id.ivThumb);
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_bokeh));
                if (groups[current_index][position].stickerItemData.length > 0) {
                    String tabIconName = groups[current_index][position].stickerItemData[0].id;
                    // A positive id is loaded as a resource through Glide; otherwise the image is
                    // fetched from getThumbUrl for the same sticker id.
                    int id = ContentData.getThumbId(activity, tabIconName);



                    RequestBuilder<Bitmap> requestBuilder;
                    if (id <= 0) {
                        requestBuilder = Glide.with(activity).asBitmap().load(ContentData.getThumbUrl(groups[current_index][position].stickerItemData[0].id));
                    } else {
                        requestBuilder = Glide.with(activity).asBitmap().load(id);
                    }
                    requestBuilder.into(icon);
                }
                TextView tvTitle = layout.findViewById(R.id.tvTitle);
                tvTitle.setText(groups[current_index][position].title);


                return layout;
            }
        });
    }
    /**
     * Resets to row 0 and creates the pager items and adapter that changeIndex later refills;
     * activity supplies the fragment manager and the Glide context for the tab icons.
     */
    public void setup(final AppCompatActivity activity, final ContentData.Group[][] groups){
        this.activity=activity;
        this.groups=groups;
        current_index=0;
        pagerItems = new FragmentPagerItems(activity);
        ContentData.Group[] item=groups[current_index];



        for(ContentData.Group g: item){
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",g);
            bundle.putInt("style",style);
            pagerItems.add(FragmentPagerItem.of(g.title,RecyclerPageFragment.class,bundle));
        }

        pagerAdapter = new CustomFragmentStatePagerItemAdapter(activity.getSupportFragmentManager(), pagerItems);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // The icon tab provider must be set before setViewPager builds the tabs.
        setTabIcons();
        tabLayout.setViewPager(viewPager);





        // This listener stays in place until changeIndex replaces it with an equivalent one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if(firstScroll && positionOffset==0 &&  positionOffsetPixels   ==  0) {
                    onPageSelected(0);
                    firstScroll=false;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                Fragment fragment=pagerAdapter.getPage(position);
                if(fragment!=null) {
                    ((RecyclerPageFragment) fragment).onItemClicked(new TabRecycleAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(TabRecycleAdapter.MyViewHolder vh, int section, int pos, ContentData.StickerItemData stickerItemData) {
                            if (listener != null) {
                                listener.onItemClick(vh, position, pos, stickerItemData);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}

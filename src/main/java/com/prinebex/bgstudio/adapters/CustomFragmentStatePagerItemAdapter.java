package com.prinebex.bgstudio.adapters;

import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

/**
 * State pager adapter that rebuilds its pages whenever the data set changes.
 */
public class CustomFragmentStatePagerItemAdapter extends FragmentStatePagerItemAdapter{

    public CustomFragmentStatePagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    // Always report the page as changed so every page is recreated on data set change
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // dropping page state.
        return POSITION_NONE;
    }
}

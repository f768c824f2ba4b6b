/*
 * Passes the fragment manager and page list straight to SmartTabLayout's FragmentPagerItemAdapter,
 * which builds each tab's fragment from those pages; no behaviour is changed.
 */
package com.prinebex.bgstudio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

public class CustomFragmentPagerItemAdapter extends FragmentPagerItemAdapter{

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public CustomFragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }
}

package com.garrarex.android.ui.adapter;

import android.support.v4.app.FragmentManager;

import com.garrarex.android.ui.extend.BasePagerFragment;

import java.util.List;

/**
 * Pages of the ticket list, one per performance day; the PageIndicator shows their titles.
 */
public class CommonPagerAdapter extends OrderPageAdapter {

    /**
     * Nothing is added to OrderPageAdapter. Page titles still come from each fragment's
     * getTitle().
     */
    public CommonPagerAdapter(FragmentManager fm, List<BasePagerFragment> fragments) {
        super(fm, fragments);
    }
}

package com.garrarex.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrarex.android.ui.extend.BasePagerFragment;

import java.util.List;

/**
 * Pages of the ticket list, one per performance day; the PageIndicator shows their titles.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

    private List<BasePagerFragment> fragments;

    public CommonPagerAdapter(FragmentManager fm, List<BasePagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}

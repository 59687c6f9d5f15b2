/*
 * Backs a fragment pager with a caller-supplied list of main-screen fragments. The page count is
 * the list size, each page is the fragment at that index, and its title comes from that fragment's
 * getTitle. An out-of-range position fails in List.get.
 */
package com.garrarex.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrarex.android.ui.fragment.BaseMainActivityFragment;

import java.util.List;

public class MainActivityPagerAdapter extends FragmentPagerAdapter {

    private List<BaseMainActivityFragment> fragments;

    public MainActivityPagerAdapter(FragmentManager fm, List<BaseMainActivityFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public final BaseMainActivityFragment getFragment(int position) {
        return fragments.get(position);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getFragment(position).getTitle();
    }
}

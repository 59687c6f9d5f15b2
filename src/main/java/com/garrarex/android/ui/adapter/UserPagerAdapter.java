/*
 * Backs a fragment pager with a caller-supplied list of BasePagerFragment pages. It returns the
 * fragment at each index as the page and that fragment's getTitle as the page title. The count
 * follows the list's size at each call.
 */
package com.garrarex.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrarex.android.ui.extend.BasePagerFragment;

import java.util.List;

public class UserPagerAdapter extends FragmentPagerAdapter {

    private List<BasePagerFragment> fragments;

    public UserPagerAdapter(FragmentManager fm, List<BasePagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public final BasePagerFragment getFragment(int position) {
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

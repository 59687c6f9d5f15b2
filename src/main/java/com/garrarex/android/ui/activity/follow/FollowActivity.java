/*
 * Hosts four follow-list fragments in a swipeable pager tied to a tab strip, and marks the
 * musician, scene and organizer tabs with a dot while a matching flag is set in the user config.
 * onResume reads the three flags and shows or hides each dot, and leaving one of those tabs
 * deletes its flag and hides its dot, so the dot stays gone on the next resume. The starting tab
 * comes from the intent's "tab" extra, and an analytics event is sent for each tab selected. Tab
 * indexes 1, 2 and 3 are tied by hand to those flags and to the fragment order built in getPagers.
 */
package com.garrarex.android.ui.activity.follow;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garrarex.android.AppManager;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.FollowMusicianFragment;
import com.garrarex.android.ui.fragment.FollowOrganizerFragment;
import com.garrarex.android.ui.fragment.FollowPerformanceFragment;
import com.garrarex.android.ui.fragment.FollowSceneFragment;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends BaseActivity {

    /**
     * Index of the tab that was showing before the newest selection; onPageSelected compares it
     * with the new index to know which tab was just left.
     */
    private int lastPosition;
    private ViewPager pager;
    public PagerSlidingTabStrip tabs;

    @Override
    protected void beforeInitView() {
        this.setContentView(R.layout.activity_follow);
    }

    /**
     * Needs initView to have run first, because pager is created there; a missing "tab" extra
     * opens tab 0.
     */
    protected void initData() {
        lastPosition = getIntent().getIntExtra("tab", 0);
        pager.setCurrentItem(lastPosition);
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.vPager);

        OrderPageAdapter orderPageAdapter =
                new OrderPageAdapter(getSupportFragmentManager(), getPagers());
        // With four pages, a limit of 4 keeps every page's fragment alive, so swiping back to a
        // tab does not rebuild it.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(orderPageAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {

                // Only the tab being left is cleared, so its dot goes away once the user has seen
                // that tab and moved on. Example: lastPosition 2 and pos 0 removes
                // config_push_new_scene, hides the dot on tab 2, sets lastPosition to 0, then logs
                // the show-tab event.
                if (lastPosition == 1 && pos != 1) {
                    Config.getUserConfig().edit().remove("config_push_new_musician").commit();
                    setTabNotify(1, false);
                } else if (lastPosition == 2 && pos != 2) {
                    Config.getUserConfig().edit().remove("config_push_new_scene").commit();
                    setTabNotify(2, false);
                } else if (lastPosition == 3 && pos != 3) {
                    Config.getUserConfig().edit().remove("config_push_new_organizer").commit();
                    setTabNotify(3, false);
                }
                lastPosition = pos;
                switch (pos) {
                    case 0:
                        AnalyticsHelper.onEvent("500_c_myfollow_tab_show");
                        break;
                    case 1:
                        AnalyticsHelper.onEvent("500_c_myfollow_tab_musician");
                        break;
                    case 2:
                        AnalyticsHelper.onEvent("500_c_myfollow_tab_scene");
                        break;
                    case 3:
                        AnalyticsHelper.onEvent("500_c_myfollow_tab_host");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Instantiates each fragment class through its no-argument constructor, in tab order; a class
     * that throws is printed and left out, which would shift every later tab down one index.
     */
    private List<BasePagerFragment> getPagers() {

        Class[] clazz = {
                FollowPerformanceFragment.class,
                FollowMusicianFragment.class,
                FollowSceneFragment.class,
                FollowOrganizerFragment.class
        };

        List<BasePagerFragment> pagerFragmentList = new ArrayList<>(clazz.length);
        for (Class aClass : clazz) {
            try {
                BasePagerFragment fragment = (BasePagerFragment) aClass.newInstance();
                pagerFragmentList.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pagerFragmentList;
    }

    protected void onResume() {
        super.onResume();
        if (Config.getUserConfig().getBoolean("config_push_new_musician", false)) {
            setTabNotify(1, true);
        } else {
            setTabNotify(1, false);
        }
        if (Config.getUserConfig().getBoolean("config_push_new_scene", false)) {
            setTabNotify(2, true);
        } else {
            setTabNotify(2, false);
        }
        if (Config.getUserConfig().getBoolean("config_push_new_organizer", false)) {
            setTabNotify(3, true);
        } else {
            setTabNotify(3, false);
        }
    }

    public void setTabNotify(int pos, boolean isNotify) {
        // The strip's first child holds one view per tab, and the view at pos is cast to a
        // TextView so the dot can be set as its right compound drawable.
        TextView tv = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(pos);
        if (isNotify) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setCompoundDrawablePadding(4);
        } else {
            tv.setCompoundDrawables(null, null, null, null);
        }

    }

    public void finish() {
        super.finish();
        // When the screen was opened from a push, has no activity beneath it and no MainActivity3
        // is alive, the same intent, extras included, is retargeted to MainActivity3 so closing
        // this screen opens the main one.
        if (StringUtils.equals(getIntent().getStringExtra("from"), "push")
                && AppManager.getInstance().previousActivity() == null
                && AppManager.getInstance().getActivity(MainActivity3.class) == null) {
            Intent intent = getIntent();
            intent.setClass(this, MainActivity3.class);
            startActivity(intent);
        }
    }
}

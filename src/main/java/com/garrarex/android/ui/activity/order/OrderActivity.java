/*
 * Shows the user's orders as three swipeable pages (paid, unpaid, closed) under a tab strip.
 * getPagers builds the fragments in that order. The analytics switch in onPageSelected and
 * setTabText both rely on the same index order. On every resume, a stored unread flag decides
 * whether a dot is shown on the unpaid tab.
 */
package com.garrarex.android.ui.activity.order;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.BaseOrderFragment;
import com.garrarex.android.ui.fragment.OrderClosedFragment;
import com.garrarex.android.ui.fragment.OrderPaidFragment;
import com.garrarex.android.ui.fragment.OrderUnPaidFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的订单界面
 */
public class OrderActivity extends BaseActivity {


    private ViewPager    pager;
    public PagerSlidingTabStrip  tabs;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.vp_order);
        OrderPageAdapter orderPageAdapter = new OrderPageAdapter(getSupportFragmentManager(), getPagers());
        // The adapter is set before setViewPager because the tab strip builds one tab per page
        // from the pager's adapter.
        pager.setAdapter(orderPageAdapter);
        // Give the PagerSlidingTabStrip the ViewPager
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_order);
        // Attach the view pager to the tab strip
        tabs.setViewPager(pager);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // tabs is assigned in initView, so this needs initView to have run first.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 is paid, 1 unpaid and 2 closed, matching getPagers; any other index logs
                // nothing.
                switch(i){
                    case 0:
                        AnalyticsHelper.onEvent("500_c_myorder_tab_paid");
                        break;
                    case 1:
                        AnalyticsHelper.onEvent("500_c_myorder_tab_unpaid");
                        break;
                    case 2:
                        AnalyticsHelper.onEvent("500_c_myorder_tab_close");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is only read here and never cleared, so the dot returns on each resume while it
        // stays true.
        if (Config.getUserConfig().getBoolean("config_order_unread", false)) {//判断是否有未读的推送

            setTabText(true);
        } else {
            setTabText(false);
        }
    }

    /**
     * 获取多个pager fragment
     */
    private List<BasePagerFragment> getPagers() {

        // The array order fixes the tab order; a class whose no-argument constructor throws is
        // logged and left out.
        Class<?>[] clazz = {OrderPaidFragment.class, OrderUnPaidFragment.class, OrderClosedFragment.class};

        List<BasePagerFragment> viewList = new ArrayList<BasePagerFragment>(clazz.length);
        for (int i = 0; i < clazz.length; i++) {
            try {
                viewList.add((BaseOrderFragment) clazz[i].newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return viewList;
    }

    public void setTabText(boolean isNotify) {
        // Child 0 of the strip is its tab container, and child 1 of that is the unpaid tab, which
        // must be a TextView.
        TextView tv = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        if (isNotify) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
            // The bounds start 7 px right of the origin, leaving a gap after the text: a dot 10 px
            // wide gets left 7 and right 17.
            drawable.setBounds(7, 0, drawable.getMinimumWidth() + 7, drawable.getMinimumHeight());

            tv.setCompoundDrawables(null, null, drawable, null);
        } else {
            tv.setCompoundDrawables(null, null, null, null);
        }
    }

}

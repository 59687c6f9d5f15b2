package com.garrarex.android.ui.activity.message;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.NoticeFrdReqFragment;
import com.garrarex.android.ui.fragment.NoticeLikeFragment;
import com.garrarex.android.ui.fragment.NoticeMailFragment;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: private messages, friend requests and likes; the "position" extra picks the tab
 * (pushes open 1 for friend requests and 2 for likes).
 */
public class NoticeActivity extends BaseActivity {

    private ViewPager pager;
    public PagerSlidingTabStrip tabs;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_notice_tabs);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_notice_title)).setText(R.string.notice_center);
        pager = (ViewPager) findViewById(R.id.vp_notice);
        // Tab positions are fixed: BaseNoticeFragment marks 1 (friend requests) and 2 (likes).
        List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>();
        fragments.add(new NoticeMailFragment());
        fragments.add(new NoticeFrdReqFragment());
        fragments.add(new NoticeLikeFragment());
        // All three pages stay alive, so moving between tabs keeps their lists.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new OrderPageAdapter(getSupportFragmentManager(), fragments));
        // The fragments look the strip up on this activity.
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_notice);
        tabs.setViewPager(pager);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Without the extra, the screen opens on private messages (0).
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * Opened from a push with nothing below it: closing returns to the main screen.
     */
    @Override
    public void finish() {
        // This screen finishes first. The main screen is started only for a push-opened screen
        // when neither an earlier screen nor MainActivity3 is open, so closing does not leave the
        // app with nothing open.
        super.finish();
        if (StringUtils.equals(getIntent().getStringExtra("from"), "push")
                && AppManager.getInstance().previousActivity() == null
                && AppManager.getInstance().getActivity(MainActivity3.class) == null) {
            // The push intent is reused with its extras, now aimed at MainActivity3.
            Intent intent = getIntent();
            intent.setClass(this, MainActivity3.class);
            startActivity(intent);
        }
    }
}

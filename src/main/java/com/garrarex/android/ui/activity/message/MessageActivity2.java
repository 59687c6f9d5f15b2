/*
 * Shows two pages, private messages and then notices, in a ViewPager bound to a
 * PagerSlidingTabStrip, inside the shared notice-tabs layout with its own title. The write button
 * is made visible here and opens FeedbackActivity.
 */
package com.garrarex.android.ui.activity.message;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garrarex.android.R;
import com.garrarex.android.ui.activity.setting.FeedbackActivity;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.NoticeMailFragment;
import com.garrarex.android.ui.fragment.NoticeNoteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈 (Me page): private messages and notices; the title bar's action opens the feedback form.
 */
public class MessageActivity2 extends BaseActivity {

    private ViewPager pager;
    public PagerSlidingTabStrip tabs;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_notice_tabs);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_notice_title)).setText(R.string.feedback);
        pager = (ViewPager) findViewById(R.id.vp_notice);
        List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>();
        fragments.add(new NoticeMailFragment());
        fragments.add(new NoticeNoteFragment());
        // The adapter must be set before tabs.setViewPager, because the strip builds its tabs from
        // the pager's adapter.
        pager.setAdapter(new OrderPageAdapter(getSupportFragmentManager(), fragments));
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_notice);
        tabs.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        View write = findViewById(R.id.btn_write_feedback);
        // Visibility is set from code on this screen before the click handler is attached.
        write.setVisibility(View.VISIBLE);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MessageActivity2.this, FeedbackActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
    }
}

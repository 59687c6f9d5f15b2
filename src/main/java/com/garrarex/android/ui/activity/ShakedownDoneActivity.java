/*
 * Shows the ticket-competition success screen. Its share button builds a ShareObject from the
 * performance extras the screen was launched with and opens ShareActivity with it. The title and
 * Weibo text put the performance name inside fixed promotional wording, the Weibo text ends with
 * the URL, and the performance time becomes the share text.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.extend.BaseActivity;

public class ShakedownDoneActivity extends BaseActivity {

    private ImageButton shareBtn;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_success_ticket_competition);
    }

    @Override
    protected void initView() {
        shareBtn = (ImageButton) findViewById(R.id.btn_share);
    }

    @Override
    protected void initListener() {
        shareBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public AppContext getAppContext() {
        return super.getAppContext();
    }

    /**
     * A missing extra arrives as null and is joined into the title and Weibo text as the word
     * "null". ShareActivity rejects only a missing object, not empty fields.
     */
    private void share() {
        Intent prevIntent = getIntent();
        String performanceName = prevIntent.getStringExtra("performance_title");
        String img = prevIntent.getStringExtra("performance_img_url");
        String url = prevIntent.getStringExtra("performance_url");
        String text = prevIntent.getStringExtra("performance_time");

        ShareObject shareObject = new ShareObject();
        shareObject.setTitle("【有演出抢票福利】" + performanceName + " 再不抢，撕票了！");
        shareObject.setWeibotext("【有演出抢票福利】我在 @有演出 抢到了「" + performanceName + "」的门票，再不抢，撕票了！ " + url);
        shareObject.setImage(img);
        shareObject.setUrl(url);
        shareObject.setText(text);

        // 启动分享activity
        Intent shareIntent = new Intent(getAppContext(), ShareActivity.class);
        // This key must match the one ShareActivity reads in beforeInitView.
        shareIntent.putExtra("param_share_object", shareObject);
        startActivity(shareIntent);
        // A fade in and out replaces the default slide, so the share sheet appears over this
        // screen without a slide.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }
}

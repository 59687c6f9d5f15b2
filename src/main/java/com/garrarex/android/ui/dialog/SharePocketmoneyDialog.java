/*
 * Dialog offering to share an order coupon to WeChat Moments, to a WeChat friend or to Weibo, or
 * to put sharing off. One click handler serves all four buttons: it logs an analytics event for
 * the choice, then either closes the dialog or builds a ShareObject from the matching part of
 * shareObjects and hands it to UIHelper. The two WeChat targets share the same content and differ
 * only in the boolean passed to shareToWechat.
 */
package com.garrarex.android.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.entity.OrderCouponShareObjects;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.extend.BaseDialog;

public class SharePocketmoneyDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = SharePocketmoneyDialog.class.getName();
    private View action_cancel, action_wechat_monents, action_wechat_friend, action_weibo;
    private Activity activity;
    /**
     * Source of every share's title, text, image and link; only the constructor that takes it sets
     * this field.
     */
    private OrderCouponShareObjects shareObjects;

    public SharePocketmoneyDialog(Activity context, OrderCouponShareObjects shareObjects) {
        super(context);
        this.shareObjects = shareObjects;
        this.activity = context;
    }

    /**
     * Applies a custom theme; this constructor does not receive any share content.
     */
    public SharePocketmoneyDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_share_pocketmoney);
    }

    @Override
    protected void initView() {
        action_cancel = findViewById(R.id.action_cancel);
        action_wechat_monents = findViewById(R.id.action_wechat_monents);
        action_wechat_friend = findViewById(R.id.action_wechat_friend);
        action_weibo = findViewById(R.id.action_weibo);
    }

    @Override
    protected void initListener() {
        // Must run after initView, since these fields are only found there; the dialog itself is
        // the single listener for every button.
        action_cancel.setOnClickListener(this);
        action_wechat_monents.setOnClickListener(this);
        action_wechat_friend.setOnClickListener(this);
        action_weibo.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel://稍后再说
                AnalyticsHelper.onEvent("order_coupon_share_later");
                // Only the later option closes the dialog here; the share options leave it open.
                dismiss();
                break;
            case R.id.action_wechat_monents://微信朋友圈
                AnalyticsHelper.onEvent("order_coupon_share_moment");
                shareToWechatMoments();
                break;
            case R.id.action_wechat_friend://微信好友
                AnalyticsHelper.onEvent("order_coupon_share_wechat");
                shareToWechatFriend();
                break;
            case R.id.action_weibo://微博
                AnalyticsHelper.onEvent("order_coupon_share_weibo");
                shareToWeibo();
                break;
        }
    }

    /**
     * 进入微信朋友圈
     */
    private void shareToWechatMoments() {
        // Passing true selects WeChat Moments, while shareToWechatFriend passes false with the
        // same content.
        UIHelper.shareToWechat(activity, getShareWechatContent(), true);
    }

    /**
     * 进入微信好友
     */
    private void shareToWechatFriend() {
        UIHelper.shareToWechat(activity, getShareWechatContent(), false);
    }

    /**
     * 进入微博页面
     */
    private void shareToWeibo() {
        UIHelper.shareToWeibo(activity, getShareWeiboContent());
    }

    /**
     * 微信分享的内容
     */
    private ShareObject getShareWechatContent() {
        ShareObject shareObject = new ShareObject();
        // Each field is copied from the WeChat part of shareObjects: title as title, content as
        // text, image as image and link as url, with getWeixin called once per field.
        shareObject.setTitle(shareObjects.getWeixin().getTitle());
        shareObject.setText(shareObjects.getWeixin().getContent());
        shareObject.setImage(shareObjects.getWeixin().getImage());
        shareObject.setUrl(shareObjects.getWeixin().getLink());
        return shareObject;
    }

    /**
     * 微博分享的内容
     */
    private ShareObject getShareWeiboContent() {
        // Uses the same field mapping as the WeChat builder, taken from the Weibo part instead.
        ShareObject shareObject = new ShareObject();
        shareObject.setTitle(shareObjects.getWeibo().getTitle());
        shareObject.setText(shareObjects.getWeibo().getContent());
        shareObject.setImage(shareObjects.getWeibo().getImage());
        shareObject.setUrl(shareObjects.getWeibo().getLink());
        return shareObject;
    }
}

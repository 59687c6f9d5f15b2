/*
 * Shows a general share sheet with the same slide-in and slide-out panel as the performance-detail
 * sheet, but with only WeChat friends, Moments and Weibo; the copy-link row is hidden and no
 * share-type extra is read. beforeInitView reads the ShareObject extra and finishes when it is
 * missing. The other init hooks find the panel, wire the three rows, back and cancel, and schedule
 * the entrance. A click logs an event only when launched from a paid order or a discussion circle,
 * then opens a OnekeyShare dialog whose ShareListener toasts on completion. mLoading lets onResume
 * hide the loading indicator shown before each share.
 */
package com.garrarex.android.ui.activity;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.extend.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareActivity extends BaseActivity {

    public static final String TAG = ShareActivity.class.getName();

    private View container;
    private ShareObject shareObject;  // 用于分享的对象

    /**
     * Panel height in pixels from the first layout. Each animation frame sets the translation to
     * this height times the animated fraction, so the slides move nothing while it is 0.
     */
    private int mWidgetHeight = 0;
    /**
     * Set when a share dialog opens with the loading indicator; cleared by onResume after it hides
     * the indicator.
     */
    private boolean mLoading = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_share);
        shareObject = getIntent().getParcelableExtra("param_share_object");
        // Without an object there is nothing to share, so the screen logs, shows a toast and
        // finishes, and the SDK is never set up.
        if (shareObject == null) {
            String error = "参数有误";
            Log.e(TAG, error);
            UIHelper.toastMessage(this, error);
            finish();
        } else {
            setSwipeBack(false);
            ShareSDK.initSDK(this);
        }
    }

    @Override
    protected void initView() {
        this.container = findViewById(R.id.share_container);
        // A hardware layer lets the slide animations move the panel without redrawing its content
        // each frame.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.v_back).setOnClickListener(singleClickListener);
        container.findViewById(R.id.tv_cancel).setOnClickListener(singleClickListener);
        LinearLayout tv_container = (LinearLayout) container.findViewById(R.id.tv_container);
        // Children are wired by position, so the layout must have at least four, including the
        // hidden one below. Only the first three get the listener.
        tv_container.getChildAt(0).setOnClickListener(singleClickListener);
        tv_container.getChildAt(1).setOnClickListener(singleClickListener);
        tv_container.getChildAt(2).setOnClickListener(singleClickListener);
        // This sheet has no copy-link.
        tv_container.getChildAt(3).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        ViewTreeObserver vto = container.getViewTreeObserver();
        // Removes itself on the first layout so later layouts do not reset the translation. It
        // records the height and starts the panel one height below its resting place.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mWidgetHeight = container.getHeight();
                container.setTranslationY(mWidgetHeight);
            }
        });
        // Runs the fraction from 1 to 0 over 300 ms with deceleration. With a 400 px panel the
        // translation goes 400, then about 200, then 0.
        final ValueAnimator slideInAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        slideInAnimator.setDuration(300);
        slideInAnimator.setInterpolator(new DecelerateInterpolator());
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int y = (int) (mWidgetHeight * value);
                container.setTranslationY(y);
            }
        });
        // Waits 650 ms so the first layout normally has set mWidgetHeight before the slide reads
        // it.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInAnimator.start();
            }
        }, 650);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits hideLoading to returns from a share this screen started.
        if (mLoading) {
            UIHelper.hideLoading();
            mLoading = false;
        }
    }

    OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // fromorder is checked first, so when both flags are set only the paid-order event is
            // logged. With neither flag set no event is logged, but the share still opens.
            boolean fromorder = getIntent().getBooleanExtra("fromorder", false);
            boolean fromcircle = getIntent().getBooleanExtra("fromcircle", false);
            switch (v.getId()) {
                case R.id.v_back:
                case R.id.tv_cancel:
                    share_cancel();
                    break;
                case R.id.tv_wechat:
                    // 分享到微信好友
                    if (fromorder) {     // 来自付款成功页的分享
                        AnalyticsHelper.onEvent("500_c_paid_order_share_wechat");
                    }else if (fromcircle) {   // 来自讨论圈的分享
                        AnalyticsHelper.onEvent("500_c_postcircle_share_wechat");
                    }
                    share_wechatFriend(true, Wechat.NAME);
                    break;
                case R.id.tv_wechat_moments:
                    // 分享到微信朋友圈
                    if (fromorder) {     // 来自付款成功页的分享
                        AnalyticsHelper.onEvent("500_c_paid_order_share_moment");
                    }else if (fromcircle) {   // 来自讨论圈的分享
                        AnalyticsHelper.onEvent("500_c_postcircle_share_moment");
                    }
                    share_wechatMoments(true, WechatMoments.NAME);
                    break;
                case R.id.tv_sina:
                    // 分享到新浪微博
                    if (fromorder) {     // 来自付款成功页的分享
                        AnalyticsHelper.onEvent("500_c_paid_order_share_weibo");
                    }else if (fromcircle) {   // 来自讨论圈的分享
                        AnalyticsHelper.onEvent("500_c_postcircle_share_weibo");
                    }
                    share_sinaWeiboFriend(true, SinaWeibo.NAME);
                    break;
            }
        }
    };

    /**
     * Animates 0 to 1 of the panel height over 300 ms with acceleration. finish runs at 500 ms,
     * after the panel has left, followed by a fade transition.
     */
    private void share_cancel() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int y = (int) (mWidgetHeight * value);
                container.setTranslationY(y);
            }
        });
        animator.start();

        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        }, 500);
    }

    /**
     * Keeps only a weak reference so a late SDK callback cannot hold a closed screen in memory.
     */
    public static class ShareListener implements PlatformActionListener {
        private WeakReference<ShareActivity> mActivity;

        public ShareListener(ShareActivity activity) {
            mActivity = new WeakReference<ShareActivity>(activity);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // Completion may arrive off the main thread, so the toast is posted to it; a screen
            // already collected shows nothing.
            final ShareActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Error and cancel leave the loading indicator as it is; onResume hides it when the screen
         * comes back.
         */
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * Builds a OnekeyShare for WeChat Moments from shareObject's title, text, image and URL and
     * attaches a new ShareListener. The indicator shown first is hidden by onResume.
     */
    private void share_wechatMoments(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        UIHelper.showLoading(this, R.string.loading);
        mLoading = true;

        oks.setTitle(shareObject.getTitle());
        oks.setText(shareObject.getText());
        oks.setImageUrl(shareObject.getImage());
        oks.setUrl(shareObject.getUrl());
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setCallback(new ShareListener(this));
        oks.show(this);
    }

    /**
     * Same as share_wechatMoments, targeting WeChat friends.
     */
    private void share_wechatFriend(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        UIHelper.showLoading(this, R.string.loading);
        mLoading = true;

        oks.setTitle(shareObject.getTitle());
        oks.setText(shareObject.getText());
        oks.setImageUrl(shareObject.getImage());
        oks.setUrl(shareObject.getUrl());
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setCallback(new ShareListener(this));
        oks.show(this);
    }

    private void share_sinaWeiboFriend(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        // Weibo is sent weibotext with no title, plus the URL as a separate field.
        Log.e(TAG, "weibo:" + shareObject.getImage());

        UIHelper.showLoading(this, R.string.loading);
        mLoading = true;

        // 微博分享不需要标题
        oks.setText(shareObject.getWeibotext());
        String baseImage = shareObject.getImage();
        if (baseImage != null && baseImage.startsWith("https")) {
            baseImage = baseImage.replace("https", "http");
        }
        oks.setImageUrl(baseImage);
        oks.setUrl(shareObject.getUrl());
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setCallback(new ShareListener(this));
        oks.show(this);
    }
}

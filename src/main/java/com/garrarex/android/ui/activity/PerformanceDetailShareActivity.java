/*
 * Shows a bottom share sheet for a ShareObject passed in the intent, sliding the panel up from one
 * panel-height below its resting place and sliding it back down before the screen closes.
 * beforeInitView reads the object and type extras and finishes when the object is missing. The
 * other init hooks find the panel, attach one click listener to back, cancel and four option rows,
 * and schedule the entrance animation. Each option logs an analytics event that depends on whether
 * the share came from a feature page, then passes title, text, image and URL to a OnekeyShare
 * dialog, or for copy-link to the clipboard. mLoading links the loading indicator shown before a
 * share to onResume, which hides it.
 */
package com.garrarex.android.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.ClipboardManager;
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
import com.garrarex.android.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PerformanceDetailShareActivity extends BaseActivity {

    public static final String TAG = ShareActivity.class.getName();

    private View container;
    private ShareObject shareObject;  // 用于分享的对象
    private String shareObjectType;  // 用于分享的类型

    /**
     * Panel height in pixels, recorded on first layout; both animations set the translation to
     * this height times a 0–1 fraction, so while it is still 0 they cannot move the panel.
     */
    private int mWidgetHeight = 0;
    /**
     * Set when a share dialog opens with the loading indicator showing, and cleared by onResume
     * once it hides the indicator.
     */
    private boolean mLoading = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_performancedetail_share);
        // These keys must match the ones the launching screen uses; when the object extra is
        // absent, getParcelableExtra returns null and the screen finishes.
        shareObject = getIntent().getParcelableExtra("param_share_object");
        shareObjectType = getIntent().getStringExtra("param_share_type");
        if (shareObject == null) {
            String error = "参数有误";
            Log.e(TAG, error);
            UIHelper.toastMessage(this, error);
            finish();
        } else {
            setSwipeBack(false);
            // The share SDK is set up only when there is an object to share.
            ShareSDK.initSDK(this);
        }
    }

    @Override
    protected void initView() {
        this.container = findViewById(R.id.share_container);
        // A hardware layer lets the panel be moved during the slide animations without redrawing
        // its content each frame.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.v_back).setOnClickListener(singleClickListener);
        container.findViewById(R.id.tv_cancel).setOnClickListener(singleClickListener);
        LinearLayout tv_container = (LinearLayout) container.findViewById(R.id.tv_container);
        // Rows are wired by position, so the layout needs at least four children or getChildAt
        // returns null and this call throws; the click switch then routes by each row's id.
        tv_container.getChildAt(0).setOnClickListener(singleClickListener);
        tv_container.getChildAt(1).setOnClickListener(singleClickListener);
        tv_container.getChildAt(2).setOnClickListener(singleClickListener);
        tv_container.getChildAt(3).setOnClickListener(singleClickListener);
    }

    @Override
    protected void initData() {
        ViewTreeObserver vto = container.getViewTreeObserver();
        // The height exists only after layout, so this one-shot listener records it and parks the
        // panel just below its resting place. It removes itself first so later layouts do not push
        // the panel back down.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mWidgetHeight = container.getHeight();
                container.setTranslationY(mWidgetHeight);
            }
        });
        // Animates the fraction from 1 to 0. For a 600 px panel the translation runs from 600 to 0
        // over 300 ms, slowing as it settles.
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
        // The 650 ms delay gives the first layout time to set mWidgetHeight, which the update
        // listener multiplies by each animated value.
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
        // The flag makes hideLoading run only when this screen showed the indicator before leaving
        // for a share dialog or app.
        if (mLoading) {
            UIHelper.hideLoading();
            mLoading = false;
        }
    }

    OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Read on every click, not stored. Together with shareObjectType it chooses between
            // the feature and show-detail event names.
            boolean fromfeatrue = getIntent().getBooleanExtra("fromfeatrue", false);   // 来自专题页的分享
            switch (v.getId()) {
                case R.id.v_back:
                case R.id.tv_cancel:
                    share_cancel();
                    break;
                // The feature event needs all three conditions: a non-empty type, the type equal
                // to "feature", and the flag. Any other combination, including a null type, logs
                // the show-detail event. The moments and Weibo cases use the same test.
                case R.id.tv_wechat:
                    // 分享到微信好友
                    if (StringUtils.isNotEmpty(shareObjectType) && shareObjectType.equals("feature") && fromfeatrue) {
                        AnalyticsHelper.onEvent("500_c_feature_share_wechat");
                    }else {
                        AnalyticsHelper.onEvent("500_c_showdetail_share_wechat");
                    }
                    share_wechatFriend(true, Wechat.NAME);
                    break;
                case R.id.tv_wechat_moments:
                    // 分享到微信朋友圈
                    if (StringUtils.isNotEmpty(shareObjectType) && shareObjectType.equals("feature") && fromfeatrue) {
                        AnalyticsHelper.onEvent("500_c_feature_share_moment");
                    }else {
                        AnalyticsHelper.onEvent("500_c_showdetail_share_moment");
                    }
                    share_wechatMoments(true, WechatMoments.NAME);
                    break;
                case R.id.tv_sina:
                    // 分享到新浪微博
                    if (StringUtils.isNotEmpty(shareObjectType) && shareObjectType.equals("feature") && fromfeatrue) {
                        AnalyticsHelper.onEvent("500_c_feature_share_weibo");
                    }else {
                        AnalyticsHelper.onEvent("500_c_showdetail_share_weibo");
                    }
                    share_sinaWeiboFriend(true, SinaWeibo.NAME);
                    break;
                case R.id.tv_copy:
                    // 复制连接
                    share_link();
                    // Copy-link checks only the flag and ignores shareObjectType, so any launch
                    // with the flag set logs the feature event whatever the type is.
                    if (fromfeatrue) {
                        AnalyticsHelper.onEvent("500_c_feature_share_copylink");
                    }else {
                        AnalyticsHelper.onEvent("500_c_showdetail_share_copylink");
                    }
                    break;
            }
        }
    };

    /**
     * Slides the panel down by animating 0 to 1 of its height over 300 ms with acceleration. The
     * finish is posted at 500 ms so the slide ends before the fade transition replaces it.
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
     * Holds the screen weakly so a share callback still pending cannot keep a finished activity in
     * memory.
     */
    public static class ShareListener implements PlatformActionListener {
        private WeakReference<PerformanceDetailShareActivity> mActivity;

        public ShareListener(PerformanceDetailShareActivity activity) {
            mActivity = new WeakReference<PerformanceDetailShareActivity>(activity);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // The success toast is posted to the UI thread because the SDK may report completion
            // from another thread; a screen already collected shows nothing.
            final PerformanceDetailShareActivity activity = mActivity.get();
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

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // On error or cancel the indicator is hidden here; after completion it stays until
            // onResume clears it.
            UIHelper.hideLoading();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            UIHelper.hideLoading();
        }
    }

    /**
     * Opens a OnekeyShare dialog for WeChat Moments with shareObject's title, text, image and URL,
     * with a ShareListener as callback. The loading indicator shown first is cleared by the
     * listener or by onResume.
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
     * Same steps as share_wechatMoments, with the WeChat friends platform passed in.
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
        // Weibo receives weibotext as its only text, with no title, and the URL is also set
        // separately.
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

    private void share_link() {
        StringBuilder sb = new StringBuilder(shareObject.getTitle());
        sb.append(":").append(shareObject.getUrl());
        // The android.text ClipboardManager's setText puts the string on the clipboard as plain
        // text.
        ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(sb.toString());
        UIHelper.toastMessage(this, getResources().getString(R.string.copy_success));
    }
}

/*
 * Shows a bottom share sheet that slides up over the current screen. It shares one of three
 * intent-supplied ShareEntity objects through ShareSDK's OnekeyShare, or copies a title and link
 * to the clipboard. beforeInitView rejects the screen when any entity is missing. initData
 * measures the sheet on its first layout to drive the slide-in. Closing, and each platform share,
 * run share_cancel's slide-out before finishing. mLoading is raised when a share starts and
 * cleared in onResume, while ShareListener reports the SDK's result back through a weak reference
 * to the activity.
 */
package com.garrarex.android.ui.activity;

import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.ShareEntity;
import com.garrarex.android.entity.event.ShareEntityEvent;
import com.garrarex.android.ui.extend.BaseActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareEntityActivity extends BaseActivity {

    public static final String TAG = ShareEntityActivity.class.getName();

    /**
     * Each entity serves one target, and beforeInitView requires all three, so the share methods
     * read them without null checks.
     */
    private ShareEntity wechatFriendsEntity;
    private ShareEntity wechatMomentsEntity;
    private View container;
    private ShareEntity weiboEntity;
    /**
     * The sheet's measured height in pixels, used as the travel distance for both the slide-in and
     * the slide-out. It stays 0 until the first layout pass runs, so a slide-out before then moves
     * the sheet zero pixels.
     */
    private int mWidgetHeight = 0;
    /**
     * Set to true by each platform share method and read and reset in onResume, so the loading
     * indicator is hidden once the user comes back to this screen.
     */
    public boolean mLoading = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_share);

        weiboEntity = (ShareEntity) getIntent().getSerializableExtra("share_weibo");
        wechatFriendsEntity = (ShareEntity) getIntent().getSerializableExtra("share_wechat_friends");
        wechatMomentsEntity = (ShareEntity) getIntent().getSerializableExtra("share_wechat_moments");
        // A single missing extra is enough to log, toast and close; the return also skips
        // setSwipeBack and the ShareSDK initialisation.
        if (weiboEntity == null || wechatFriendsEntity == null || wechatMomentsEntity == null) {
            String err = "参数有误";
            Log.e(TAG, err);
            UIHelper.toastMessage(ShareEntityActivity.this, err);
            finish();
            return;
        }
        setSwipeBack(false);
        // 初始化ShareSDK
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initView() {
        container = findViewById(R.id.share_container);
        // A hardware layer lets the translate animations below move a cached rendering of the
        // sheet instead of redrawing its children each frame.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.v_back).setOnClickListener(singleClickListener);
        container.findViewById(R.id.tv_cancel).setOnClickListener(singleClickListener);
        LinearLayout tv_container = (LinearLayout) container.findViewById(R.id.tv_container);
        // The four children are wired by index but dispatched by view id in singleClickListener,
        // so their order in the layout is free. tv_container needs at least four children, because
        // getChildAt returns null past the end and the call would throw.
        tv_container.getChildAt(0).setOnClickListener(singleClickListener);
        tv_container.getChildAt(1).setOnClickListener(singleClickListener);
        tv_container.getChildAt(2).setOnClickListener(singleClickListener);
        tv_container.getChildAt(3).setOnClickListener(singleClickListener);
    }

    @Override
    protected void initData() {
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before doing anything else, so the slide-in is set up
                // once on the first layout and not again on later relayouts.
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mWidgetHeight = container.getHeight();
                // The sheet starts one full height below its resting place and moves up to it. For
                // example, a 400 px sheet starts 400 px lower and reaches 0 over 300 ms.
                final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                        mWidgetHeight, 0);
                translateAnimation.setDuration(300);
                // setAnimation only attaches the animation; it is actually started 650 ms later by
                // the posted runnable.
                container.setAnimation(translateAnimation);
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        translateAnimation.start();
                    }
                }, 650);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share started earlier has left the loading indicator up, so it is hidden once on
        // return and the flag is cleared so later resumes do nothing.
        if (mLoading) {
            UIHelper.hideLoading();
            mLoading = false;
        }
    }


    private void share_cancel() {
        // This is the reverse of the slide-in, moving from 0 down to mWidgetHeight. setFillAfter
        // keeps the sheet at the lower position when the 300 ms end, so it does not jump back
        // before the screen closes.
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, mWidgetHeight);
        transAnimation.setDuration(300);
        transAnimation.setFillAfter(true);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity finishes only when the slide-out ends, and the fade transition
                // replaces the default window animation.
                ShareEntityActivity.this.finish();
                ShareEntityActivity.this.overridePendingTransition(R.anim.anim_alpha_in, R
                        .anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(transAnimation);
    }

    /**
     * Moments share: the entity's title is used for both the title and the text. The click handler
     * passes WechatMoments.NAME as path.
     */
    private void share_wechatMoments(boolean silent, String path) {
        AnalyticsHelper.onEvent("clc_ad_share_moments");
        OnekeyShare oks = new OnekeyShare();
        // Raised before the share UI opens, so onResume can hide the loading indicator when the
        // user returns.
        mLoading = true;

        // 标题
        oks.setTitle(wechatMomentsEntity.getTitle());
        // 分享文本
        oks.setText(wechatMomentsEntity.getTitle());
        // 分享网络图片
        oks.setImageUrl(wechatMomentsEntity.getImage());
        // 链接
        oks.setUrl(wechatMomentsEntity.getLink());
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置希望优先显示的平台
        if (path != null) {
            // setPlatform directs OnekeyShare to the named platform.
            oks.setPlatform(path);
        }

        //设置分享事件回调
        oks.setCallback(new ShareListener(this));

        //使用快捷分享功能
        oks.show(ShareEntityActivity.this);
        // The sheet slides out and closes right after the share is handed off, without waiting for
        // the ShareListener result.
        shareAndFinish();
    }

    /**
     * Friends share: like the moments share, but the text comes from the entity's content rather
     * than its title.
     */
    private void share_wechatFriend(boolean silent, String path) {
        AnalyticsHelper.onEvent("clc_ad_share_wechat");
        OnekeyShare oks = new OnekeyShare();
        mLoading = true;
        // 标题
        oks.setTitle(wechatFriendsEntity.getTitle());
        // 分享文本
        oks.setText(wechatFriendsEntity.getContent());
        // 分享网络图片
        oks.setImageUrl(wechatFriendsEntity.getImage());
        // 链接
        oks.setUrl(wechatFriendsEntity.getLink());
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置希望优先显示的平台
        if (path != null) {
            oks.setPlatform(path);
        }

        //设置分享事件回调
        oks.setCallback(new ShareListener(this));

        //使用快捷分享功能
        oks.show(ShareEntityActivity.this);
        shareAndFinish();
    }

    /**
     * Weibo share: no title or URL field is set, so the link travels inside the text, after the
     * content and a space.
     */
    private void share_sinaWeiboFriend(boolean silent, String path) {
        AnalyticsHelper.onEvent("clc_ad_share_sina");
        OnekeyShare oks = new OnekeyShare();
        mLoading = true;

        // 分享文本，附带链接
        oks.setText(weiboEntity.getContent() + " " + weiboEntity.getLink());
        // 分享网络图片，https 改为 http
        String imgUrl = weiboEntity.getImage();
        // Only URLs beginning with "https" are changed; a null image URL skips the check and is
        // passed to setImageUrl as is.
        if (imgUrl != null && imgUrl.startsWith("https")) {
            imgUrl = imgUrl.replace("https", "http");
        }
        oks.setImageUrl(imgUrl);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置希望优先显示的平台
        if (path != null) {
            oks.setPlatform(path);
        }

        //设置分享事件回调
        oks.setCallback(new ShareListener(this));

        //使用快捷分享功能
        oks.show(ShareEntityActivity.this);
        shareAndFinish();
    }

    /**
     * Builds "title:link" from the Weibo entity, so a title "A" and link "u" give "A:u". Unlike
     * the platform shares, this leaves the sheet open and does not touch mLoading.
     */
    private void share_link() {
        StringBuilder str = new StringBuilder(weiboEntity.getTitle());
        str.append(":").append(weiboEntity.getLink());
        //Android官方SDK自带剪贴板功能
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(str.toString());
        UIHelper.toastMessage(ShareEntityActivity.this, getResources().getString(R
                .string.copy_success));
    }

    /**
     * share_cancel starts the 300 ms slide-out that ends in finish. The SHOW_LOADING event is
     * posted to EventBus 1000 ms later from a runnable queued on the container.
     */
    private void shareAndFinish() {
        share_cancel();
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ShareEntityEvent(ShareEntityEvent.SHOW_LOADING));
            }
        }, 1000);
    }

    /**
     * The fromarticle extra is read on every click; article-specific analytics events are sent
     * only when it is true, on top of each share method's own event.
     */
    OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            boolean fromarticle = getIntent().getBooleanExtra("fromarticle", false);

            switch (v.getId()) {
                // Back and cancel both close through the slide-out animation rather than finishing
                // at once.
                case R.id.v_back:
                case R.id.tv_cancel:
                    share_cancel();
                    break;
                case R.id.tv_wechat:
                    if (fromarticle) {
                        AnalyticsHelper.onEvent("500_c_article_share_wechat");
                    }
                    share_wechatFriend(true, Wechat.NAME);
                    break;
                case R.id.tv_wechat_moments:
                    if (fromarticle) {
                        AnalyticsHelper.onEvent("500_c_article_share_moment");
                    }
                    share_wechatMoments(true, WechatMoments.NAME);
                    break;
                case R.id.tv_sina:
                    if (fromarticle) {
                        AnalyticsHelper.onEvent("500_c_article_share_weibo");
                    }
                    share_sinaWeiboFriend(true, SinaWeibo.NAME);
                    break;
                case R.id.tv_copy:
                    if (fromarticle) {
                        AnalyticsHelper.onEvent("500_c_article_share_weibo");
                    }
                    share_link();
                    break;
            }
        }
    };

    // 分享回调
    public static class ShareListener implements PlatformActionListener {

        /**
         * ShareSDK keeps this callback beyond the activity's life, so the activity is held only
         * weakly and each callback checks for null before touching it.
         */
        private WeakReference<ShareEntityActivity> mActivity;

        public ShareListener(ShareEntityActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // A screen already collected has nothing left to show or close.
            final ShareEntityActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The toast and finish are posted to the UI thread. The toast uses the application
            // context, so it can still show after the activity finishes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // An error only hides the loading indicator and leaves the share sheet's activity
            // open.
            UIHelper.hideLoading();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // A cancel hides the loading indicator and then closes the screen, if it still exists.
            UIHelper.hideLoading();
            ShareEntityActivity activity = mActivity.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }


}

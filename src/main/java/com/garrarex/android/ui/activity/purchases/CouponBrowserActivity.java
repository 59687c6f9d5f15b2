/*
 * Shows a coupon campaign page in a WebView, using the link from a CouponSetting extra, and
 * reports back to the caller whether the user got the coupon. initData reads the extras and passes
 * the link to loadUrl. Every later navigation comes back through shouldOverrideUrlLoading to the
 * same loadUrl, which hands the campaign link's host to WebViewJavaScriptInterface.exposeTo for
 * both bridge objects before loading. The page ends the flow by calling result, which sets the
 * activity result and finishes. A share button opens ShareEntityActivity, and a SHOW_LOADING
 * ShareEntityEvent shows a loading dialog that onResume hides again.
 */
package com.garrarex.android.ui.activity.purchases;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.CouponSetting;
import com.garrarex.android.entity.event.ShareEntityEvent;
import com.garrarex.android.ui.activity.ShareEntityActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class CouponBrowserActivity extends BaseActivity {
    private static final String TAG = CouponBrowserActivity.class.getName();
    private View action_share;
    private View loadingView;
    private TextView loadingMessage;
    private WebView mWebView;
    /**
     * Only a SHOW_LOADING event sets this, and onResume clears it, so the dialog is hidden once
     * when the activity returns to the front. initData reads the launch flag into its own local
     * variable, not into this field.
     */
    private boolean isShowLoading = false;
    /**
     * Read from the launching intent in initData. Both loadUrl and share dereference it, so it
     * must be set before the first page load or share tap.
     */
    private CouponSetting couponSetting;

    @Override
    protected void beforeInitView() {
        // Registered here and unregistered in onDestroy. Between the two, onEventMainThread
        // receives posted ShareEntityEvents.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_browser_coupon);
    }

    @Override
    protected void initView() {
        action_share = findViewById(R.id.action_share);
        loadingView = findViewById(R.id.view_loading);
        loadingMessage = (TextView) findViewById(R.id.tv_message);
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "yyc_coupon");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                // Progress 100 means the current page has fully loaded. The overlay is hidden then
                // whether or not initData showed it, and again on every later page.
                if (newProgress == 100) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading : " + url);
                // Returning true stops the WebView from following the link itself. loadUrl repeats
                // the bridge setup for the new URL and then loads it, so a link with an empty URL
                // does nothing.
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished：" + url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted：" + url);
            }
        });
    }

    @Override
    protected void initListener() {
        action_share.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AnalyticsHelper.onEvent("clc_ad_share");
                share();
            }
        });

        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "YYCApp");
    }

    @Override
    protected void initData() {
        // An intent without a coupon_setting extra leaves couponSetting null, and getLink below
        // then throws, so callers must pass it.
        couponSetting = (CouponSetting) getIntent().getSerializableExtra("coupon_setting");
        String url = couponSetting.getLink();
        String loadingStr = getIntent().getStringExtra("loadingMessage");
        Log.d(TAG, "url: " + url);
        // Defaults to false, so without the extra the overlay stays hidden while the page loads.
        boolean isShowLoading = getIntent().getBooleanExtra("isShowLoading", false);
        // An empty or missing link hides the overlay and shows a toast instead of loading. The
        // activity stays open on a blank WebView.
        if (StringUtils.isEmpty(url)) {
            loadingView.setVisibility(View.GONE);
            UIHelper.toastMessageMiddle(getAppContext(), "网页地址无效");
        } else {
            if (isShowLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(loadingStr)) {
                loadingMessage.setText(loadingStr);
            }
            loadUrl(mWebView, url);
        }

    }

    /**
     * Used for the first load and for every link the page follows. The host passed on is always
     * the one from the coupon link, whatever url is. For example, a campaign link on host
     * shop.example gives shop.example for every later page too.
     */
    private void loadUrl(WebView view, String url) {
        if (!StringUtils.isEmpty(url)) {
            // The coupon result and the app's bridge are only for pages of the campaign's own site.
            String host = Uri.parse(couponSetting.getLink()).getHost();
            WebViewJavaScriptInterface.exposeTo(view, url, this, "yyc_coupon", host);
            WebViewJavaScriptInterface.exposeTo(view, url, new WebViewJavaScriptInterface(this), "YYCApp", host);
            view.loadUrl(url);
        }
    }

    private void clearCache() {
        // Clear All cache
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // After the cache and history are cleared, loading empty HTML replaces the page that was
        // showing.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the dialog that a SHOW_LOADING event opened, for example after coming back from
        // the share screen, and resets the flag so it is hidden only once.
        if (isShowLoading) {
            isShowLoading = false;
            UIHelper.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events arriving while the WebView is torn down. The WebView is
        // cleared, detached from its parent and emptied before destroy, all before
        // super.onDestroy.
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            clearCache();
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called by the page through the yyc_coupon bridge. When isGot is true, the launching intent
     * is reused as the result with the id as a string (couponId 42 gives "42") and coupon_got
     * true, and RESULT_OK is set. When it is false no result is set, so the caller gets the
     * default cancelled result. The activity finishes in both cases.
     */
    @JavascriptInterface
    public void result(final int couponId, final boolean isGot) {
        // The page calls in on the WebView's own thread, where no toast can be made.
        runOnUiThread(new Runnable() {
            public void run() {
                UIHelper.toastMessageMiddle(CouponBrowserActivity.this, "couponId: " + couponId + " isAvailable: " + isGot);
            }
        });
        Log.d(TAG, "couponId: " + couponId + " isAvailable: " + isGot);
        if (isGot) {
            Intent intent = getIntent();
            intent.putExtra("coupon_id", couponId + "");
            intent.putExtra("coupon_got", isGot);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void share() {
        // The same Weixin value is sent for both WeChat friends and moments. The fade animation
        // replaces the default transition.
        Intent shareIntent = new Intent(getAppContext(), ShareEntityActivity.class);
        shareIntent.putExtra("share_weibo", couponSetting.getWeibo());
        shareIntent.putExtra("share_wechat_friends", couponSetting.getWeixin());
        shareIntent.putExtra("share_wechat_moments", couponSetting.getWeixin());
        startActivity(shareIntent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * EventBus delivers onEventMainThread on the main thread. Only SHOW_LOADING is handled, and it
     * sets isShowLoading so that onResume can hide the dialog later.
     */
    public void onEventMainThread(final ShareEntityEvent ev) {
        runOnUiThread(new Runnable() {
            public void run() {
                switch (ev.getEventType()) {
                    case ShareEntityEvent.SHOW_LOADING:
                        isShowLoading = true;
                        UIHelper.showLoading(CouponBrowserActivity.this, R.string.loading);
                        break;
                }
            }
        });
    }
}

/*
 * Shows the page at a Coupon's URL, passed in the intent, in a JavaScript-enabled WebView, with a
 * loading overlay that is hidden when progress reaches 100. The first load and every link the page
 * follows go through loadUrl. Before loading, loadUrl hands the coupon URL's host to
 * WebViewJavaScriptInterface.exposeTo for the YYCApp bridge, so the host given stays that of the
 * coupon URL on every later page.
 */
package com.garrarex.android.ui.activity.purchases;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrarex.android.R;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class CouponDetailActivity extends BaseActivity {
    private static final String TAG = CouponDetailActivity.class.getName();
    private View loadingView;
    private WebView mWebView;

    /**
     * Set in initData before the first loadUrl. loadUrl reads its URL on every call, so it must be
     * non-null by then.
     */
    private Coupon coupon;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_coupon_detail);
    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.view_loading);
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                // Progress 100 means the page has fully loaded. The overlay is hidden at that
                // point on every page.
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
                // Returning true stops the WebView from loading the link itself, so each followed
                // link goes through loadUrl and its bridge setup.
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
        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "YYCApp");
    }

    @Override
    protected void initData() {
        // An intent without a coupon extra leaves coupon null, and the next line then throws.
        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        loadUrl(mWebView, coupon.getUrl());
    }

    /**
     * A null or empty url does nothing, neither bridge setup nor load.
     */
    private void loadUrl(WebView view, String url) {
        if (!StringUtils.isEmpty(url)) {
            // The app's bridge is only for pages of the coupon page's own site.
            WebViewJavaScriptInterface.exposeTo(view, url, new WebViewJavaScriptInterface(this), "YYCApp",
                    Uri.parse(coupon.getUrl()).getHost());
            view.loadUrl(url);
        }
    }
}

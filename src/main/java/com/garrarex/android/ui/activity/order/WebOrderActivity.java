/*
 * Shows a web page taken from the intent's "url" extra in a WebView. When the user is logged in,
 * it first stores an auth_token cookie so the page opens signed in. Every navigation goes through
 * loadUrl, which accepts only http and https and calls exposeBridge with the target URL before
 * loading; going back does the same for the history entry it returns to. EventBus events drive the
 * order flow. GET_ORDER stores payingOrder, RELOAD reloads that order's page, and CALLWXPAY sets a
 * flag that onResume consumes once. The activity registers on the bus in beforeInitView and
 * unregisters in onDestroy.
 */
package com.garrarex.android.ui.activity.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.bean.Constants;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.event.EventMeFragment;
import com.garrarex.android.entity.event.OrderEvent;
import com.garrarex.android.entity.event.WebViewEvent;
import com.garrarex.android.ui.dialog.PhotoDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.NetworkUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class WebOrderActivity extends BaseActivity {

    private static final String TAG = WebOrderActivity.class.getName();
    private WebView mWebView;
    private View btnBack;
    private ProgressBar progressBar;
    private String url;
    private View loadingView;
    private TextView loadingMessage;
    /**
     * Set by a CALLWXPAY event and cleared after the one reload it triggers in onResume.
     */
    boolean callWxPay = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_web_browser);
        //重命名
        if (getIntent().getBooleanExtra("rename", false)) {
            // rename and ActivityReName are inherited fields, set only when the intent's "rename"
            // extra is true.
            rename = true;
            ActivityReName = getIntent().getStringExtra("ActivityName");
        }
        url = getIntent().getStringExtra("url");
        // Registered before any view exists, so events can arrive as soon as setup begins.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingView = findViewById(R.id.view_loading);
        loadingMessage = (TextView) findViewById(R.id.tv_message);
        mWebView = (WebView) findViewById(R.id.webView);
        btnBack = findViewById(R.id.action_back_btn);
        // The cookie is written only for a logged-in user; otherwise the page loads without
        // auth_token.
        if(AppContext.getInstance().isLogined()) {
            //同步Cookie
            String domain = "tickets-app.example";
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are cleared before the new auth_token cookie is written for the
            // site, with its Domain attribute.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie("https://tickets-app.example", StringUtils
                    .appendString("auth_token=",
                            getAppContext().getLoginUser().getAuthToken(), " ; Domain=", domain));
            // sync writes the cookie to storage before initData starts the first load.
            cookieSyncManager.sync();
        }
        //end 同步Cookie
        WebSettings webSettings = mWebView.getSettings();
        // 5 * 1024 * 1024 = 5,242,880 bytes of application cache.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 5MB
        mWebView.requestFocus();
        webSettings.setJavaScriptEnabled(true);// 支持javaScript
        mWebView.setFocusable(true);
        webSettings.setDomStorageEnabled(true);//可以与html5交互
        // Keeps the WebView's default user agent and appends Constants.USER_AGENT after a space.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + Constants.USER_AGENT);
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With no network, cached copies are used first, even stale ones, instead of failing the
        // load.
        if (!NetworkUtils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                // Either reaching 100 here or onPageFinished hides the loading view and progress
                // bar, whichever comes first.
                if (newProgress == 100) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading : " + url);
                // Sends every link through loadUrl so the scheme check and bridge exposure apply.
                // Returning true stops the WebView from loading the link itself, so a non-http
                // link is only logged.
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished：" + url);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted：" + url);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a CALLWXPAY event came earlier and the current page is an order page.
        // The flag is then reset, so one event causes at most one reload.
        if (callWxPay && mWebView.getUrl().contains("/mobile/orders/")) {
            reloadOrder();
            this.callWxPay = false;
        }

    }

    @Override
    protected void initListener() {
        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "YYCApp");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        String  loadingStr = getIntent().getStringExtra("loadingMessage");
        boolean isShowLoading = getIntent().getBooleanExtra("isShowLoading", false);
        // With no URL, a toast is shown and nothing is loaded.
        if (StringUtils.isEmpty(url)) {
            loadingView.setVisibility(View.GONE);
            UIHelper.toastMessageMiddle(getAppContext(), "网页地址无效");
        } else {
            if (isShowLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // Without a loadingMessage extra, the layout's own text stays.
            if(StringUtils.isNotEmpty(loadingStr)){
                loadingMessage.setText(loadingStr);
            }
            loadUrl(mWebView, url);
        }
    }

    private void loadUrl(WebView view, String url) {
        // Uri.parse("mailto:x").getScheme() gives "mailto" and a relative "orders" gives null.
        // Both fail the check below and are only logged.
        String scheme = Uri.parse(url).getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            Log.w(TAG, "unsupported url: " + url);
            return;
        }
        // The bridge is set for this URL before the load starts, so the page's scripts see a
        // bridge chosen for it.
        exposeBridge(view, url);
        view.loadUrl(url);
    }

    // The bridge pays orders, so only pages of the site the screen signs in to (its cookie's domain) and of the
    // site the app opens here (my orders) get it.
    private void exposeBridge(WebView view, String url) {
        WebViewJavaScriptInterface.exposeTo(view, url, new WebViewJavaScriptInterface(this), "YYCApp", "tickets-app.example",
                "shows.example");
    }

    @Override
    public void onBackPressed() {

        backPress();
    }

    private void backPress() {

        String url = mWebView.getUrl();
        // Exact string match: these three order list pages close the screen. The same pages with a
        // trailing slash or another query go back through history instead.
        if (StringUtils.equals(url, "https://tickets-app.example/mobile/orders")
                || StringUtils.equals(url, "https://tickets-app.example/mobile/orders?type=expired")
                || StringUtils.equals(url, "https://tickets-app.example/mobile/orders?type=unpaid")) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                // goBack does not pass through loadUrl, so the bridge is set here for the history
                // entry being returned to.
                exposeBridge(mWebView, WebViewJavaScriptInterface.previousUrl(mWebView));
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event handler touches the WebView after it is destroyed below.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private void reloadOrder() {
        // Needs payingOrder from an earlier GET_ORDER event; it is null until one arrives. The URL
        // is the site root, "/mobile/orders/" and the order id.
        mWebView.loadUrl(StringUtils.appendString("https://tickets-app.example", "/mobile/orders/", payingOrder.getId()));
        // Tells other subscribers, through EventMeFragment.LOAD_ORDER, to reload their orders.
        EventBus.getDefault().post(new EventMeFragment(EventMeFragment.LOAD_ORDER));
    }

    Order payingOrder;

    /**
     * EventBus calls onEventMainThread methods on the main thread, matching them by the parameter
     * type.
     */
    public void onEventMainThread(OrderEvent ev) {

        switch (ev.getEventType()) {
            case OrderEvent.RELOAD:
                reloadOrder();
                break;
            case OrderEvent.GET_ORDER:
                payingOrder = ev.getOrder();
                break;
            case OrderEvent.CALLWXPAY:
                this.callWxPay = true;
                break;
        }

    }

    public void onEventMainThread(final WebViewEvent ev) {
        // Already on the main thread, so runOnUiThread runs this body at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev.getEventType()) {
                    case WebViewEvent.PROGRESSBAR_SHOW:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case WebViewEvent.PROGRESSBAR_HIDE:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case WebViewEvent.SHOW_IMAGE:
                        PhotoDialog photoDialog = new PhotoDialog(WebOrderActivity.this, ev.getImgUrl());
                        photoDialog.show();
                        break;
                }
            }
        });

    }


}

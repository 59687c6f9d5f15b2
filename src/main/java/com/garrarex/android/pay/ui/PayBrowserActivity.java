package com.garrarex.android.pay.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class PayBrowserActivity extends BaseActivity {



    private WebView mWebView;


    private TextView loadingMessage;

    private View loadingView;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_web_browser);
    }

    private static final String TAG = PayBrowserActivity.class.getName();

    @Override
    protected void initView() {

        loadingView = findViewById(R.id.view_loading);

        loadingMessage = (TextView) findViewById(R.id.tv_message);

        mWebView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.addJavascriptInterface(this, "jsHolder");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100 && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading : " + url);
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished：" + url);
                addJSClickListner();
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

    }

    // Hooks the page's "完成" links so that clicking them calls back into onSuccess()
    protected void  addJSClickListner() {
        String jsToInject = "javascript:(function(){" + "var objs = document.getElementsByTagName(\"a\"); " + "for(var i=0;i<objs.length;i++) "
                +" {"
                +"if(objs[i].title == '完成'){"
                + "    objs[i].onclick=function() "
                + "     {          " + "window.jsHolder.onSuccess();"
                + "  return false;    " + "}"+
                "}"+
                "  }" + "})()";

        Log.d(TAG, jsToInject);

        mWebView.loadUrl(jsToInject);
    }


    @JavascriptInterface
    public void onSuccess(){
        Log.d(TAG, "支付完成");
        finish();
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        String loadingStr = getIntent().getStringExtra("loadingMessage");
        boolean isShowLoading = getIntent().getBooleanExtra("isShowLoading", false);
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

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    private void clearCache() {
        // 清除缓存
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            clearCache();
            mWebView.destroy();
        }
    }

}

/*
 * Shows a web form for a ticket order's custom information and hands the filled-in data to the
 * rest of the app over EventBus. initData builds the form URL from the performance id, ticket id
 * and quantity extras and loads it. When loading ends, any earlier data from the custom_info extra
 * is sent back into the page through fillCustomInfo after a one-second delay. The save button runs
 * a script that checks the form in the page and calls back into OrderInfoJSInterface under the
 * name YYCApp. Its complete callback asks for confirmation, then posts an EventCustomInfo with the
 * form's JSON and closes the activity.
 */
package com.garrarex.android.ui.activity.purchases;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.entity.event.EventCustomInfo;
import com.garrarex.android.module.TicketSettingModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

public class OrderCustomInfoActivity extends BaseActivity {
    private static final String TAG = "OrderCustomInfoActivity";

    @InjectView(R.id.webView)
    WebView mWebView;

    @InjectView(R.id.view_loading)
    View loadingView;
    @InjectView(R.id.tv_message)
    TextView loadingMessage;

    @InjectView(R.id.title)
    TextView tvBack;
    @InjectView(R.id.tv_custom_info_save)
    TextView tvSave;

    int result;
    String data;
    /**
     * These three are set from the intent in initData and read again by every loadUrl call to
     * rebuild the form URL and its host.
     */
    String performance_id;
    String ticket_id;
    int quantity;

    @OnClick(R.id.tv_custom_info_save)
    void save() {
        String javaScript = "isCustomInfoOK() ? YYCApp.onCustomOrderInfoComplete(JSON.stringify(getPOSTOrdersParams())) : YYCApp.onCustomOrderInfoFail()";
        callJavaScriptFunction(javaScript);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_order_custom_info);
        setSwipeBack(false);
        // Must follow setContentView, since the annotated views are looked up in the layout it
        // sets.
        ButterKnife.inject(this);
    }

    /**
     * Builds a javascript: URL that calls methodName inside try/catch, so a script error is only
     * logged to the page console. Only String arguments are written, each in single quotes with
     * backslashes and quotes escaped. For example, ("fillCustomInfo", "it's") yields
     * javascript:try{fillCustomInfo('it\'s')}catch(error){console.error(error.message)}.
     */
    private void callJavaScriptFunction(String methodName, Object... params) {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("javascript:");
        stringBuffer.append("try{");
        stringBuffer.append(methodName);
        stringBuffer.append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof String) {
                    stringBuffer.append("\'");
                    // escape so the value stays inside the JavaScript string literal
                    stringBuffer.append(((String) param).replace("\\", "\\\\").replace("'", "\\'"));
                    stringBuffer.append("\'");
                }
                if (i < params.length - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        stringBuffer.append(")}catch(error){console.error(error.message)}");
        // Loading a javascript: URL runs the script in the current page without navigating away.
        mWebView.loadUrl(stringBuffer.toString());
    }

    @Override
    protected void initView() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setFocusable(true);
        webSettings.setDomStorageEnabled(true);

        // Created on the thread that runs initView, so the delayed fills run on that thread's
        // looper.
        final Handler handler = new Handler() {
        };
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                // At full progress the overlay is hidden and, if saved data exists, fillCustomInfo
                // is scheduled one second later. onPageFinished schedules it as well, so the page
                // can receive the same data more than once.
                if (newProgress == 100) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        if (StringUtils.isNotEmpty(data)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callJavaScriptFunction("fillCustomInfo", data);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading : " + url);
                // Returning true sends every followed link through loadUrl and its bridge setup.
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished：" + url);
                loadingView.setVisibility(View.GONE);
                // The same delayed fill as in onProgressChanged: with data "x", the page gets
                // fillCustomInfo('x') one second after this callback.
                if (StringUtils.isNotEmpty(data)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callJavaScriptFunction("fillCustomInfo", data);
                        }
                    }, 1000);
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
    protected void initListener() {
        // Registered under YYCApp, the name that save's script calls.
        mWebView.addJavascriptInterface(new OrderInfoJSInterface(this), "YYCApp");
    }

    @Override
    protected void onDestroy() {
        // Here super.onDestroy runs first. The WebView is then cleared and destroyed without being
        // removed from its parent.
        super.onDestroy();
        if (mWebView != null) {
            clearCache();
            mWebView.destroy();
        }
    }

    /**
     * The host passed on each call comes from the URL rebuilt from performance_id, ticket_id and
     * quantity, so it stays the form's host whatever url the page navigates to. A new
     * OrderInfoJSInterface is made on every call.
     */
    private void loadUrl(WebView view, String url) {
        // The form's bridge is only for pages of the form's own site.
        WebViewJavaScriptInterface.exposeTo(view, url, new OrderInfoJSInterface(this), "YYCApp",
                Uri.parse(TicketSettingModule.getCustonOrderInfoUrl(performance_id, ticket_id, quantity)).getHost());
        view.loadUrl(url);
    }

    private void clearCache() {
        // Clear All cache
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    @Override
    protected void initData() {
        performance_id = getIntent().getStringExtra("performance_id");
        ticket_id = getIntent().getStringExtra("ticket_id");
        // Without a ticket extra the quantity defaults to 1.
        quantity = getIntent().getIntExtra("ticket", 1);
        // May be null. Only a non-empty value is sent back into the page after loading.
        data = getIntent().getStringExtra("custom_info");

        String url = TicketSettingModule.getCustonOrderInfoUrl(performance_id, ticket_id, quantity);
        String loadingStr = "Loading";
        // If no URL could be built, the overlay is hidden, a toast is shown and nothing is loaded.
        if (StringUtils.isEmpty(url)) {
            loadingView.setVisibility(View.GONE);
            UIHelper.toastMessageMiddle(getAppContext(), "网页地址无效");
        } else {
            // On this path the overlay is always shown with the fixed text "Loading" until
            // progress reaches 100 or the page finishes.
            loadingView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(loadingStr)) {
                loadingMessage.setText(loadingStr);
            }
            loadUrl(mWebView, url);
        }
    }

    /**
     * An inner class, so each instance holds the activity it was made for and can show dialogs on
     * it and finish it.
     */
    public class OrderInfoJSInterface extends WebViewJavaScriptInterface {
        public OrderInfoJSInterface(Context context) {
            super(context);
        }

        // The page calls in on the WebView's own thread; the dialogs are made on the main thread.
        @JavascriptInterface
        public void onCustomOrderInfoComplete(final String data) throws JSONException {
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderCustomInfoActivity.this);
                    builder.setTitle(OrderCustomInfoActivity.this.getString(R.string.note))
                            .setMessage(OrderCustomInfoActivity.this.getString(R.string.tip_order_custom_info_complete))
                            .setPositiveButton(OrderCustomInfoActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The event is posted with the page's JSON, and the activity
                                    // finished, only when the user confirms. Cancel leaves the
                                    // form open for more editing.
                                    EventCustomInfo eventCustomInfo = new EventCustomInfo(0);
                                    eventCustomInfo.setData(data);
                                    EventBus.getDefault().post(eventCustomInfo);
                                    OrderCustomInfoActivity.this.finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).create().show();
                }
            });
        }

        @JavascriptInterface
        public void onCustomOrderInfoFail() {
            // Only shows an error dialog, so the activity stays open for the user to complete the
            // form.
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderCustomInfoActivity.this);
                    builder.setTitle(OrderCustomInfoActivity.this.getString(R.string.save_fail))
                            .setMessage(OrderCustomInfoActivity.this.getString(R.string.tip_order_custom_info_incomplete))
                            .setPositiveButton(OrderCustomInfoActivity.this.getString(R.string.confirm), null).create().show();
                }
            });
            Log.i(TAG, "onCustomOrderInfoFail");
        }
    }

    /**
     * Adds nothing to Activity.finish. The confirm handler closes the form through it.
     */
    @Override
    public void finish() {
        super.finish();
    }

}

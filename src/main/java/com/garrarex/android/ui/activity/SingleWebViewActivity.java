/*
 * Hosts a web page screen whose state changes arrive as EventBus events rather than direct calls.
 * WebViewEvent drives the progress bar, photo viewer, close and reload requests, while OrderEvent
 * records the order being paid and whether WeChat pay was called. Intent extras supply the url,
 * with a source parameter appended, whether reload requests are honoured, and whether a
 * want-ticket button for the performance is shown. The bus registration in beforeInitView is
 * paired with unregistration in onDestroy, and both the back button and the system back key go
 * through backPress.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.event.OrderEvent;
import com.garrarex.android.entity.event.WebViewEvent;
import com.garrarex.android.ui.activity.purchases.WantTicketActivity;
import com.garrarex.android.ui.dialog.PhotoDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class SingleWebViewActivity extends BaseActivity {

    /**
     * Starts true. Once a NOT_RESPONSE_HOME_PAGE_FINISH event arrives it stays false for the rest
     * of this activity's life, and close requests are ignored from then on.
     */
    private boolean shouldResponse = true;
    /**
     * Taken from the shouldReload extra, default false, and checked on each RELOAD_URL event.
     */
    private boolean shouldReload = false;
    private ProgressBar progressBar;
    private String url;
    private String perId;
    private boolean showNeedTicket;
    private Button btnNeedTicket;

    private LinearLayout webViewContainer;
    /**
     * callWxPay and payingOrder are written only by the OrderEvent handler: CALLWXPAY sets the
     * flag and GET_ORDER stores the order.
     */
    boolean callWxPay = false;
    Order payingOrder;

    @Override
    protected void beforeInitView() {
        // Registering before the view is built means events posted while the page loads already
        // reach the handlers below.
        EventBus.getDefault().register(this);
        shouldReload = getIntent().getBooleanExtra("shouldReload", false);
        showNeedTicket = getIntent().getBooleanExtra("showNeedTicket", false);
        perId = getIntent().getStringExtra("performance_id");

        url = getIntent().getStringExtra("url");
        setSwipeBack(false);
        url = StringUtils.appendString(url, "?yyc_src=yyc_android_app");
    }

    @Override
    protected void initView() {

        setContentView(R.layout.single_webview_activity);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        webViewContainer = (LinearLayout) findViewById(R.id.webViewContainer);
        // The button is looked up only when the extra asks for it, so btnNeedTicket stays null
        // otherwise.
        if (showNeedTicket) {
            btnNeedTicket = (Button) findViewById(R.id.want_ticket);
            btnNeedTicket.setVisibility(View.VISIBLE);
            btnNeedTicket.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(SingleWebViewActivity.this, WantTicketActivity.class);
                    // perId is passed on as read from the intent; it is null when the
                    // performance_id extra was not supplied.
                    intent.putExtra("performance_id", perId);
                    startActivity(intent);

                }
            });
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow and onBackPressed share backPress, so both behave the
                // same.
                backPress();

            }
        });

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void loadPayingOrder() {
    }


    @Override
    public void onBackPressed() {
        backPress();

    }

    public void backPress() {
    }


    /**
     * Handlers named onEventMainThread are delivered by greenrobot EventBus on the main thread.
     * Event types other than the three below are ignored.
     */
    public void onEventMainThread(OrderEvent ev) {
        switch (ev.getEventType()) {
            case OrderEvent.RELOAD: // pay ok
                loadPayingOrder();
                break;
            case OrderEvent.GET_ORDER: // set paying order
                payingOrder = ev.getOrder();
                break;
            case OrderEvent.CALLWXPAY: // wechat pay called
                callWxPay = true;
                break;
        }
    }

    public void onEventMainThread(final WebViewEvent ev) {
           // The handler already runs on the main thread, where runOnUiThread executes the block
           // immediately instead of queuing it.
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   switch (ev.getEventType()) {
                       case WebViewEvent.PROGRESSBAR_SHOW: // page started
                           progressBar.setVisibility(View.VISIBLE);
                           break;
                       case WebViewEvent.PROGRESSBAR_HIDE: // page finished
                           progressBar.setVisibility(View.GONE);
                           break;
                       case WebViewEvent.SHOW_IMAGE: { // show photo
                           PhotoDialog photoDialog = new PhotoDialog(SingleWebViewActivity.this, ev.getImgUrl());
                           photoDialog.show();
                           break;
                       }
                       case WebViewEvent.BACK_HOME_PAGE_FINISH: // close requested
                           // A close request finishes the screen only while shouldResponse is
                           // still true.
                           if (shouldResponse) {
                               finish();
                           }
                           break;
                       case WebViewEvent.NOT_RESPONSE_HOME_PAGE_FINISH: { // closing disabled
                           shouldResponse = false;
                           break;
                       }
                       case WebViewEvent.RELOAD_URL: { // reload requested
                           // When reloading is enabled, this branch logs the current url.
                           if (shouldReload) {
                               Log.e("WebView", "reload " +url);
                           }
                           break;
                       }
                   }
               }
           });
    }

}

/*
 * Shows a web page with offline caching and follow-up for order payment. When a user is signed in,
 * initView sets an auth_token cookie for the app host before any page loads, and the WebView uses
 * a 5 MB app cache that it reads first when no network is available. Every load, including in-page
 * links, goes through loadUrl, which calls exposeBridge with the target, and going back does the
 * same for the previous page. EventBus delivers order events, which record the order being paid
 * and set the callWxPay flag that onResume uses to reload the order page. It also delivers
 * web-view events, which toggle the progress bar or open an image. Registration in beforeInitView
 * is paired with unregistration in onDestroy.
 */
package com.garrarex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.bean.Constants;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.event.EventMeFragment;
import com.garrarex.android.entity.event.OrderEvent;
import com.garrarex.android.entity.event.WebViewEvent;
import com.garrarex.android.ui.activity.purchases.WantTicketActivity;
import com.garrarex.android.ui.dialog.PhotoDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.NetworkUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class WebBrowserWithCacheActivity extends BaseActivity {

    private static final String TAG = WebBrowserWithCacheActivity.class.getName();
    private WebView mWebView;
	private View loadingView;
	private TextView loadingMessage;
	private View btnBack;
	private ProgressBar progressBar;

    private boolean needRefreshWhenResume;// never set, so pages are not reloaded on resume
    private String url;

	private Button btnNeedTicket;
	private String perId;
	private boolean showNeedTicket;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_web_browser);
		if(getIntent().getBooleanExtra("rename", false)){
			rename=true;
			// This screen reads its display name from the ActivityName extra, and only when the
			// rename flag is set.
			ActivityReName = getIntent().getStringExtra("ActivityName");
		}
        url = getIntent().getStringExtra("url");
		showNeedTicket = getIntent().getBooleanExtra("showNeedTicket", false);
		perId = getIntent().getStringExtra("performance_id");
		// Registering before the views exist lets events arrive from the start; onDestroy
		// unregisters first, so no handler runs against a destroyed WebView.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		loadingView = findViewById(R.id.view_loading);
		loadingMessage = (TextView) findViewById(R.id.tv_message);
		mWebView = (WebView) findViewById(R.id.webView);
		btnBack = findViewById(R.id.action_back_btn);

		// The want-ticket button is wired up only when the caller asks for it, and it opens
		// WantTicketActivity with the performance_id extra passed through unchanged.
		if (showNeedTicket) {
			btnNeedTicket = (Button) findViewById(R.id.want_ticket);
			btnNeedTicket.setVisibility(View.VISIBLE);
			btnNeedTicket.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(WebBrowserWithCacheActivity.this, WantTicketActivity.class);
					intent.putExtra("performance_id", perId);
					startActivity(intent);
				}
			});
		}

		if (AppContext.getInstance().isLogined()) {
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(mWebView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Existing session cookies are removed before the auth_token cookie for the app domain
			// is set, and sync pushes the change to the cookie store before any page loads.
			cookieManager.removeSessionCookie();
			cookieManager.setCookie("https://webapp.example", StringUtils.appendString("auth_token=",
					getAppContext().getLoginUser().getAuthToken(), " ; Domain=", "webapp.example"));
			cookieSyncManager.sync();
		}
		WebSettings webSettings = mWebView.getSettings();
		// 5 * 1024 * 1024 caps the app cache at 5,242,880 bytes, stored in the app's private cache
		// directory set below.
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		mWebView.requestFocus();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUserAgentString(webSettings.getUserAgentString()+" "+Constants.USER_AGENT);
		String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The network check runs once, when the view is built. When offline, pages come from the
		// cache when they are present there, and the network is tried only otherwise. A connection
		// that drops later does not change the mode.
		if(!NetworkUtils.isNetworkConnected(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	Log.i(TAG, "newProgress: "+newProgress);
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                	if(WebBrowserWithCacheActivity.this.loadingView != null) {
                		WebBrowserWithCacheActivity.this.loadingView.setVisibility(View.GONE);
						// The progress bar is hidden inside the loadingView check, so both go away
						// together at 100 percent and again when the page finishes.
						WebBrowserWithCacheActivity.this.progressBar.setVisibility(View.GONE);
                	}
                }
            }
        });

		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.i(TAG, "shouldOverrideUrlLoading : "+url);
            	// Handling the URL here and returning true routes in-page links through loadUrl
            	// and its bridge setup.
            	loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url){
            	super.onPageFinished(view, url);
            	Log.i(TAG,"onPageFinished："+url);
				if (WebBrowserWithCacheActivity.this.loadingView != null) {
					WebBrowserWithCacheActivity.this.loadingView.setVisibility(View.GONE);
					WebBrowserWithCacheActivity.this.progressBar.setVisibility(View.GONE);
				}
            }

            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	Log.i(TAG,"onPageStarted："+url);
            }
		});
	}

    @Override
	protected void onResume() {
		super.onResume();
        if (this.needRefreshWhenResume && mWebView != null) {
			loadUrl(mWebView, url);
		}
		// callWxPay is set by an OrderEvent. On return to the screen, the order is reloaded only
		// if an order page is showing, and the flag is then cleared so this happens once. The
		// reload uses payingOrder, which a GET_ORDER event must have set earlier.
		if (callWxPay&&mWebView.getUrl().contains("/mobile/orders/")) {
			reloadOrder();
			callWxPay = false;
		}
	}

	@Override
	protected void initListener() {
		mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "YYCApp");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserWithCacheActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void initData() {
		String loadingStr = getIntent().getStringExtra("loadingMessage");
		boolean isShowLoading = getIntent().getBooleanExtra("isShowLoading", false);
		// url was read from the intent in beforeInitView; an empty one hides the loading view and
		// shows a toast instead of loading anything.
		if(StringUtils.isEmpty(url)) {
			loadingView.setVisibility(View.GONE);
			UIHelper.toastMessageMiddle(getAppContext(), "网页地址无效");
		} else {
			if(isShowLoading) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(loadingStr)) {
				loadingMessage.setText(loadingStr);
			}
			loadUrl(mWebView, url);
		}
	}

	private void loadUrl(WebView view, String url) {
		exposeBridge(view, url);
		view.loadUrl(url);
	}

	// The bridge pays orders, so only pages of the site the screen signs in to (its cookie's domain) and of the
	// sites the app opens here (sale pages, order pages) get it.
	private void exposeBridge(WebView view, String url) {
		WebViewJavaScriptInterface.exposeTo(view, url, new WebViewJavaScriptInterface(this), "YYCApp", "webapp.example",
				"showhub.example", "shows.example", "tickets.example");
	}
	
    @Override  
    public void onBackPressed() {
    	backPress();
    }

	private void backPress() {
		if(mWebView.canGoBack()) {
			// From any page whose URL contains /orders/, back unwinds the whole history and closes
			// the screen instead of stepping back one page.
			if (mWebView.getUrl().contains("/orders/")) {
				while (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				this.finish();
			} else {
				// The bridge is prepared for the previous page before goBack moves there.
				exposeBridge(mWebView, WebViewJavaScriptInterface.previousUrl(mWebView));
				mWebView.goBack();
			}
		} else {
			// With no history left, the screen is finished directly.
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops EventBus deliveries before the activity and
		// WebView are torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		if(mWebView != null) {
			// The cache is not cleared here, so cached pages remain for the offline cache mode.
			mWebView.destroy();
		}
	}

	private void reloadOrder() {
		// Loads the order page for payingOrder, that is the app host, /mobile/orders/ and the
		// order id, and then posts an EventMeFragment LOAD_ORDER event.
		mWebView.loadUrl(StringUtils.appendString("https://webapp.example", "/mobile/orders/", payingOrder.getId()));
		EventBus.getDefault().post(new EventMeFragment(EventMeFragment.LOAD_ORDER));
	}

	/**
	 * The order currently being paid. It is set by a GET_ORDER event, read by reloadOrder, and
	 * stays null until that event arrives.
	 */
	Order  payingOrder;
	/**
	 * Set by a CALLWXPAY event and consumed, then reset, in onResume.
	 */
	boolean callWxPay=false;
	public void onEventMainThread(OrderEvent ev) {
		// RELOAD reloads the order page at once, GET_ORDER only stores the order, and CALLWXPAY
		// defers the reload until the screen resumes. Other event types are ignored.
		switch (ev.getEventType()){
			case OrderEvent.RELOAD:
				reloadOrder();
				break;
			case OrderEvent.GET_ORDER:
				payingOrder=ev.getOrder();
				break;
			case OrderEvent.CALLWXPAY:
				callWxPay=true;
				break;

		}
	}

	public void onEventMainThread(final WebViewEvent ev) {
		// Each event is applied on the UI thread. The two progress-bar types show or hide the bar,
		// SHOW_IMAGE opens the event's image URL in a PhotoDialog, and other types are ignored.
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
						PhotoDialog photoDialog = new PhotoDialog(
								WebBrowserWithCacheActivity.this, ev.getImgUrl()
						);
						photoDialog.show();
						break;
				}
			}
		});
	}
}

/*
 * Shows a single web page inside the app. initData takes the URL and loading options from the
 * launching intent, and every load, including links tapped inside the page, goes through loadUrl.
 * Before each load, loadUrl may copy the signed-in user's auth token into the page's localStorage,
 * then calls exposeBridge with the target URL; onBackPressed calls exposeBridge with the page it
 * returns to. A loading view covers the page until progress reaches 100, and network images are
 * held back while a page is loading. Intent extras named type, value, title and image can turn on
 * a share button, either at once for a plain URL or after a feature is fetched from the server.
 */
package com.garrarex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.bean.Constants;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.ShareEntity;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.FeatureModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.NetworkUtils;
import com.garrarex.android.util.StringUtils;

public class WebBrowserActivity extends BaseActivity {

    private static final String TAG = WebBrowserActivity.class.getName();
    private WebView mWebView;
	private View loadingView;
	private TextView loadingMessage;
	private View btnBack;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_web_browser);
		// The display name comes from the actname extra only when the caller sets the rename flag;
		// otherwise rename and ActivityReName keep the values BaseActivity gave them.
		if(getIntent().getBooleanExtra("rename", false)){
			rename=true;
			ActivityReName = getIntent().getStringExtra("actname");
		}
	}

	@Override
	protected void initView() {
		loadingView = findViewById(R.id.view_loading);
		loadingMessage = (TextView) findViewById(R.id.tv_message);
		mWebView = (WebView) findViewById(R.id.webView);
		btnBack = findViewById(R.id.action_back_btn);
		
		WebSettings webSettings = mWebView.getSettings();
		mWebView.requestFocus();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		webSettings.setDomStorageEnabled(true);
		// The app's marker is appended to the default user agent rather than replacing it, so the
		// page still sees the normal browser string.
		webSettings.setUserAgentString(webSettings.getUserAgentString()+" "+Constants.USER_AGENT);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	Log.i(TAG, "newProgress: "+newProgress);
                super.onProgressChanged(view, newProgress);
                // Only a full 100 hides the loading view, and nothing here shows it again, so
                // later navigations on this screen run without it.
                if (newProgress == 100) {
                	if(WebBrowserActivity.this.loadingView != null) {
                		WebBrowserActivity.this.loadingView.setVisibility(View.GONE);
                	}
                }
            }
        });
		
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.i(TAG, "shouldOverrideUrlLoading : "+url);
            	// Loading the URL through loadUrl and returning true keeps every in-page
            	// navigation on that path, so login state and the bridge are handled for each new
            	// URL.
            	loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url){
            	super.onPageFinished(view, url);
            	Log.i(TAG,"onPageFinished："+url);
            	view.getSettings().setBlockNetworkImage(false);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	Log.i(TAG,"onPageStarted："+url);
            	// Network images are blocked while a page loads and unblocked in onPageFinished,
            	// so text and layout appear before images are fetched.
            	view.getSettings().setBlockNetworkImage(true);
            }
		});
        this.initShare();
	}


	@Override
	protected void initListener() {
		mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "YYCApp");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		String loadingStr = getIntent().getStringExtra("loadingMessage");
		boolean isShowLoading = getIntent().getBooleanExtra("isShowLoading", false);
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

    private void initShare() {
        Intent data = getIntent();
        String type = data.getStringExtra("type");
        String value = data.getStringExtra("value");
        String title = data.getStringExtra("title");
        String image = data.getStringExtra("image");
        // A missing type, or any value other than feature or url, leaves the share button
        // untouched.
        if (type != null)
        switch (type) {
            case "feature":
                // For a feature, value is the feature id, and the share button only appears once
                // the request succeeds.
                FeatureModule.getFeature(value, new GetFeatureListener(this));
                break;
            case "url":
                View share = findViewById(R.id.btn_share);
                share.setVisibility(View.VISIBLE);
                // For a plain URL, value is itself the link that gets shared.
                share.setOnClickListener(createShareClickListener(this, title, value, image));
                break;
        }
    }

	private void loadUrl(WebView view, String url) {
		// The token is written only when both the target and the page now shown are https pages on
		// the app's host. On the first load getUrl is still null, so no token is written then. The
		// script runs in the current page, before view.loadUrl replaces it.
		if (isAppWebUrl(url) && isAppWebUrl(view.getUrl())) {
			initLoginState();
		}
		exposeBridge(view, url);
		view.loadUrl(url);
	}

	// The bridge pays orders, so only the app's own pages (those isAppWebUrl accepts) get it.
	private void exposeBridge(WebView view, String url) {
		WebViewJavaScriptInterface.exposeTo(view, url, new WebViewJavaScriptInterface(this), "YYCApp", "webapp.example");
	}

	private static boolean isAppWebUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme()) && "webapp.example".equalsIgnoreCase(uri.getHost());
	}

	private void clearCache() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
	}
	
    @Override  
    public void onBackPressed() {
        if(mWebView.canGoBack()) {
        	// The bridge is set up for the page being returned to before goBack runs, just as it
        	// is before forward loads.
        	exposeBridge(mWebView, WebViewJavaScriptInterface.previousUrl(mWebView));
        	mWebView.goBack();
        } else {
        	super.onBackPressed();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cache and history are cleared before destroy, because the WebView cannot be used after
		// it is destroyed.
		if(mWebView != null) {
			clearCache();
			mWebView.destroy();
		}
	}

	private void initLoginState() {
		User user = getAppContext().getLoginUser();
		// With nobody signed in, nothing is written; otherwise the token goes to localStorage
		// under the key userAccessToken.
		if(user != null) {
			NetworkUtils.callJavaScriptFunction(mWebView,
					"localStorage.setItem", "userAccessToken", getAppContext().getLoginUser().getAuthToken());
		}
	}

    /**
     * Builds the share entities for ShareEntityActivity. The Weibo entry repeats the title as its
     * second field, while the two WeChat entries use one shared entity whose second field is
     * empty.
     */
    private View.OnClickListener createShareClickListener(final Activity activity, final String title, final String url, final String image) {
        return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShareEntityActivity.class);
				ShareEntity sinaShareEntity = new ShareEntity(title, title, url, image);
				ShareEntity weiXinShareEntity = new ShareEntity(title, "", url, image);
				intent.putExtra("share_weibo", sinaShareEntity);
				intent.putExtra("share_wechat_friends", weiXinShareEntity);
				intent.putExtra("share_wechat_moments", weiXinShareEntity);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
			}
		};
    }

	/**
	 * The class is static, so it has no implicit outer-instance reference; the activity is passed
	 * in through the constructor and handed back to each callback as parent.
	 */
	private static class GetFeatureListener extends ApiHttpListenerEx<WebBrowserActivity> {
		public GetFeatureListener(WebBrowserActivity activity) {
			super(activity);
		}
		@Override
		public void onSuccess(ApiResponse response, WebBrowserActivity parent) {
			Feature feature = response.convert(Feature.class);
			// A response that does not convert to a Feature leaves the share button as it was.
			if (feature != null) {
				View btnShare = parent.findViewById(R.id.btn_share);
				btnShare.setVisibility(View.VISIBLE);
				// The shared link is built from the app host, the /features/ path and the feature
				// id, not from the URL of the page being shown.
				String url = StringUtils.appendString("https://webapp.example", "/features/", feature.getId());
				btnShare.setOnClickListener(parent.createShareClickListener(parent, feature.getTitle(), url, feature.getBannerSmall()));
			}
		}
		/**
		 * Failures are ignored, so the share button stays as it was.
		 */
		@Override
		public void onFailure(HttpError error, WebBrowserActivity parent) {}
	}
}

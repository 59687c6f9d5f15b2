/*
 * Shows one article in a WebView. The article id from the intent is fetched, then its page is
 * loaded, its like count shown and its liked state restored from local config. The native bridge
 * object named YYCApp is registered during listener setup. After that, every navigation, forward
 * through shouldOverrideUrlLoading or back through backPress, keeps or removes it depending on
 * whether the target host matches the article's host. Like taps send at most one request per
 * article once a like has succeeded, and share taps open the share screen with entities built from
 * the article. When a user is logged in, their auth token is set as a cookie for the site's
 * domain.
 */
package com.garrarex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.bean.Constants;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Article;
import com.garrarex.android.entity.ShareEntity;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.ArticleEvent;
import com.garrarex.android.module.ArticleModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.NetworkUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class ArticleWebBrowserActivity extends BaseActivity {
    private static final String TAG = ArticleWebBrowserActivity.class.getName();
    private WebView mWebView;
    private AnimationDrawable loadingAnimation;
    private ImageView imgLoadingAnim;
    private RelativeLayout rlLike;
    private RelativeLayout rlShare;
    private TextView txtLikeCount;
    private ImageView imgLike;
    private View btnBack;
    /**
     * Null until the request in initData succeeds, which is why the like and share handlers check
     * it first.
     */
    private Article mArticle;
    /**
     * Host of the article's URL, used by updateJavascriptInterface; null when the article has no
     * URL.
     */
    private String mArticleHost;

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    backPress();
                    break;
                case R.id.rly_action_like:
                    if (mArticle != null && mArticle.getId() != null) {
                        // The liked flag is stored locally under a per-article key, for example
                        // article_like_17 for id 17. Once it is true, further taps send no
                        // request.
                        boolean isLikeBefore = Config.getBoolean("article_like_" + mArticle.getId(), false);

                        if(! isLikeBefore) {
                            AnalyticsHelper.onEvent("500_c_article_like");

                            ArticleModule.likeArticle(mArticle, new ApiHttpListener() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    Config.putBoolean("article_like_" + mArticle.getId(), true);
                                    // Shows the fetched count plus one. mArticle itself is not
                                    // changed, so the shown number always comes from the value
                                    // loaded with the page.
                                    txtLikeCount.setText( mArticle.getLike() + 1 + " ");
                                    imgLike.setImageResource(R.drawable.btn_essay_liked);

                                    EventBus.getDefault().post(new ArticleEvent(ArticleEvent.LIKE));
                                }

                                @Override
                                public void onFailure(HttpError error) {

                                }
                            });
                        }
                    }
                    break;
                case R.id.rly_action_share:
                    // Sharing needs the URL, because both share entities use it as their link.
                    if (mArticle != null && mArticle.getUrl() != null) {
                        AnalyticsHelper.onEvent("500_c_article_share");

                        share();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void share() {
        Intent intent = new Intent(getAppContext(), ShareEntityActivity.class);
        intent.putExtra("fromarticle", true);
        // The first entity, used for Weibo, has an empty first argument and puts the title plus
        // the app tag in the second. The WeChat entity puts the title first and leaves the second
        // empty. Both use the article URL and cover.
        ShareEntity ent = new ShareEntity("", mArticle.getTitle() + " - 来自@ExampleApp ", mArticle.getUrl(), mArticle.getCover());

        ShareEntity wechatent = new ShareEntity("" + mArticle.getTitle(), "", mArticle.getUrl(), mArticle.getCover());

        intent.putExtra("share_weibo", ent);
        intent.putExtra("share_wechat_friends", wechatent);
        intent.putExtra("share_wechat_moments", wechatent);
        startActivity(intent);
        // Fades between screens instead of using the default transition.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }



    /**
     * A single instance serves every add call, so each page on the article host gets the same
     * bridge object.
     */
    WebViewJavaScriptInterface webviewJS = new WebViewJavaScriptInterface(this);

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_article_browser);
    }

    @Override
    protected void initView() {
        mWebView = (WebView)findViewById(R.id.webView);
        imgLoadingAnim = (ImageView)findViewById(R.id.img_loading_anim);

        rlLike = (RelativeLayout)findViewById(R.id.rly_action_like);
        rlShare = (RelativeLayout)findViewById(R.id.rly_action_share);
        txtLikeCount = (TextView)findViewById(R.id.txt_like_count);
        imgLike = (ImageView)findViewById(R.id.img_like);
        btnBack = findViewById(R.id.action_back);

        imgLoadingAnim.setBackgroundResource(R.drawable.yyc_loading);
        loadingAnimation = (AnimationDrawable)imgLoadingAnim.getBackground();

        User loginUser = getAppContext().getLoginUser();
        if(loginUser != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            // Session cookies are dropped first, then the auth token cookie is set for the site's
            // domain, and sync writes the change out.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie("https://web.example", StringUtils.appendString("auth_token=", loginUser.getAuthToken(), " ; Domain=", "web.example"));

            cookieSyncManager.sync();
        }

        WebSettings webSettings = mWebView.getSettings();

        // 5 × 1024 × 1024 = 5,242,880 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        mWebView.requestFocus();

        // 设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        mWebView.setFocusable(true);

        webSettings.setDomStorageEnabled(true);
        // Appends the app's own marker to the WebView's default user agent instead of replacing
        // it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + Constants.USER_AGENT);

        //设置Application Caches缓存目录
        String dir  = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(dir);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With no network, pages come from the cache when they are there, and the network is tried
        // only otherwise.
        if(!NetworkUtils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);

                // Stops and hides the loading animation only when the page reports 100, so partial
                // progress leaves it showing.
                if(newProgress == 100) {
                    if(loadingAnimation != null) {
                        loadingAnimation.stop();
                    }
                    imgLoadingAnim.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading : " + url);
                updateJavascriptInterface(view, url);
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished：" + url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted：" + url);
            }
        });
    }

    public void fillData(Article article)
    {
        txtLikeCount.setText(article.getLike() + "");

        // Must be set before updateJavascriptInterface runs on the next line, which compares
        // against it. A null URL leaves it null, so the bridge is then removed on every
        // navigation.
        mArticleHost = article.getUrl() == null ? null : Uri.parse(article.getUrl()).getHost();
        updateJavascriptInterface(mWebView, article.getUrl());
        loadUrl(mWebView, article.getUrl());

        // Restores the liked icon from the local flag, so a like made earlier still shows after
        // reopening.
        if(Config.getBoolean("article_like_" + article.getId(), false)) {
            imgLike.setImageResource(R.drawable.btn_essay_liked);
        }
    }

    @Override
    public void onBackPressed() {

        backPress();
    }

    /**
     * The history entry just before the current one is the page goBack will show, so the bridge is
     * set from its URL before going back. With no history left, the screen closes.
     */
    public void backPress() {
        if(mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            WebHistoryItem previous = history.getItemAtIndex(history.getCurrentIndex() - 1);
            if(previous != null) {
                updateJavascriptInterface(mWebView, previous.getUrl());
            }
            mWebView.goBack();
        }else {
            finish();
        }
    }


    @Override
    protected void initListener() {
        // Registered here with the same name that updateJavascriptInterface later keeps or
        // removes.
        mWebView.addJavascriptInterface(webviewJS, "YYCApp");

        rlLike.setOnClickListener(onSingleClickListener);
        rlShare.setOnClickListener(onSingleClickListener);
        btnBack.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // Read under the key that CallActivity's news branch writes.
        String articleId = getIntent().getStringExtra("articleid");
        ArticleModule.getArticle(articleId, new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // If the response converts to null, nothing is filled in and no page is loaded.
                mArticle = response.convert(Article.class);
                if(mArticle != null) {
                    fillData(mArticle);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                error.makeToast(ArticleWebBrowserActivity.this);
            }
        });
    }



    private void updateJavascriptInterface(WebView view, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if(mArticleHost != null && mArticleHost.equalsIgnoreCase(host)) {
            view.addJavascriptInterface(webviewJS, "YYCApp");
        }else {
            view.removeJavascriptInterface("YYCApp");
        }
    }

    /**
     * Shows the loading image again for each load; onProgressChanged hides it when progress
     * reaches 100.
     */
    private void loadUrl(WebView view, String url) {
        //加载URL
        imgLoadingAnim.setVisibility(View.VISIBLE);
        view.loadUrl(url);
    }

    private void clearCache() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The frame animation is started here rather than in initView because it needs a window
        // that is showing. Stopping first makes start run it from the first frame each time focus
        // returns.
        if(hasFocus && loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources. It is null-checked because destroy can run even if
        // initView never set it.
        if(mWebView != null) {
            mWebView.destroy();
        }
    }
}

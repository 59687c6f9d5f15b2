/*
 * Splash screen that shows a landing ad and then opens MainActivity3. It only acts as the task
 * root: launched into an existing task, it finishes at once, and each later step checks
 * isTaskRoot. On start it begins analytics, fades the content in, refreshes the stored login user,
 * requests the ad, and posts countDownRunnable on the content root for 2.5 s. The ad comes from
 * the cache or the network, whichever an Rx merge emits first; an ad with a type can lengthen the
 * countdown and becomes tappable. Skip, the countdown and onDestroy all share the one posted
 * runnable.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.api.HttpService;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.LandingPageData;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.LandingPageModule;
import com.garrarex.android.module.PushModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.service.CallActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.ChannelUtil;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class LandingPage extends BaseActivity {
    /**
     * Ad images fade in over 300 ms and are cached on disk only, not in memory.
     */
    public static final DisplayImageOptions DISPLAY_OPTION = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(false).cacheOnDisk(true).build();
    private final String TAG = LandingPage.class.getName();
    /**
     * Saved in beforeInitView; the later lifecycle methods run their setup only when this is true.
     */
    private boolean isTaskRoot = true;
    /**
     * Time the 2.5 s countdown was posted, used to subtract elapsed time when an ad sets its own
     * display length.
     */
    private long startedTime;
    /**
     * Set when the ad is tapped. The tap already opens MainActivity3, so the countdown then only
     * finishes this screen.
     */
    private boolean hasClickAD = false;
    /**
     * Carries the raw landing-page JSON from the HTTP callback into the two Rx subscriptions made
     * in initAD. A PublishSubject drops values sent before anyone subscribes, so initAD runs
     * before the data is requested.
     */
    private PublishSubject<String> landingNetWork = PublishSubject.create();
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending post of this runnable, so the screen finishes only once.
            findViewById(android.R.id.content).removeCallbacks(this);
            if (!hasClickAD) {
                startActivity(new Intent(LandingPage.this, MainActivity3.class));
            }
            finish();
        }
    };

    @Override
    protected void beforeInitView() {
        isTaskRoot = isTaskRoot();
        if (!isTaskRoot) {
            finish();
        } else {
            setContentView(R.layout.activity_landing_page);
            // Swipe-to-go-back is turned off for the splash screen.
            setSwipeBack(false);
        }
    }

    @Override
    protected void initView() {
        if (isTaskRoot) {

            // Analytics starts with the app key and the channel read for this app.
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AppContext.getInstance(),
                    AnalyticsConfig.getAppkey(AppContext.getInstance()), ChannelUtil.getChannel(AppContext.getInstance())));

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(500L);
            findViewById(R.id.content).setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending countdown so it does not open MainActivity3 a second time
                // after this click.
                findViewById(android.R.id.content).removeCallbacks(countDownRunnable);
                startActivity(new Intent(LandingPage.this, MainActivity3.class));
                finish();
                AnalyticsHelper.onEvent("510_c_landing_page_skip");
            }
        });
    }

    @Override
    protected void initData() {
        if (isTaskRoot) {
            initAD();

            User loginUser = getAppContext().getLoginUser();
            // With a saved token, the token and user id are set as headers on the shared
            // HttpService before fresh user data is requested.
            if (loginUser != null && StringUtils.isNotEmpty(loginUser.getAuthToken())) {
                HttpService httpService = HttpFactory.getHttpService();
                httpService.addHeader("X-AUTH-TOKEN", loginUser.getAuthToken());
                httpService.addHeader("X-USER-ID", loginUser.getId() + "");
                UserModule.getLoginUserInfo(new getLoginUserInfoListener(this));
            }
            LandingPageModule.getData(new getLandingPageListener(this));

            startedTime = System.currentTimeMillis();
            // Default countdown of 2500 ms; an ad handled in initAD may repost it with another
            // delay.
            findViewById(android.R.id.content).postDelayed(countDownRunnable, 2500L);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving before the countdown ends (back) cancels it, so it opens no main screen later.
        findViewById(android.R.id.content).removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    private void initAD() {
        Observable<LandingPageData> observableCache = Observable.create(new Observable.OnSubscribe<LandingPageData>() {
            @Override
            public void call(Subscriber<? super LandingPageData> subscriber) {
                // Emits the cached ad only when a non-empty JSON string is stored, and never
                // completes, so with no cache the merge waits for the network value.
                String json = CacheManager.getInstance().getString("LANDING_PAGE_DATA");
                if (!StringUtils.isEmpty(json)) {
                    LandingPageData landingPageData = GsonUtils.fromJson(json, new TypeToken<LandingPageData>() {}.getType());
                    subscriber.onNext(landingPageData);
                }
            }

        });
        // Parses the network JSON on an IO thread.
        Observable<LandingPageData> observableNet = landingNetWork.observeOn(Schedulers.io()).flatMap(new Func1<String, Observable<LandingPageData>>() {
            @Override
            public Observable<LandingPageData> call(String s) {
                return Observable.just((LandingPageData) GsonUtils.fromJson(s, new TypeToken<LandingPageData>() {}.getType()));
            }
        });
        // first() takes whichever ad arrives first and drops the rest. If neither arrives, the
        // default countdown simply runs out.
        addSubscription(Observable.merge(observableCache, observableNet).first().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<LandingPageData>() {
                    @Override
                    public void onNext(final LandingPageData landingPageData) {
                        ImageView imgAd = (ImageView) findViewById(R.id.content_landing_page);
                        // The screen width in pixels is appended to the image address as a query
                        // suffix; for a width of 1080, the address ends in "?imageView2/2/w/1080".
                        GImageLoader.getInstance().displayImage((StringUtils.appendString(landingPageData.image,"?imageView2/2/w/",String.valueOf(AndroidUtils.getScreenWidth(LandingPage.this)))), imgAd, DISPLAY_OPTION);

                        // Only an ad with a non-empty type is made tappable and may change the
                        // countdown.
                        if (!StringUtils.equals("", landingPageData.type)) {
                            imgAd.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The tap opens MainActivity3 first and then the ad's target
                                    // through CallActivity, using the ad's type and value. This
                                    // screen stays open until the countdown finishes it.
                                    hasClickAD = true;
                                    startActivity(new Intent(LandingPage.this, MainActivity3.class));
                                    CallActivity.call(LandingPage.this, landingPageData.type, landingPageData.value, false, null,null);
                                    AnalyticsHelper.onEvent("510_c_landing_page");
                                }

                            });

                            // Remaining time is the ad's disappear_in seconds minus the time since
                            // startedTime. For example, 5 s with 800 ms already gone gives 4200
                            // ms, and the countdown is reposted for that. A zero or negative
                            // result keeps the current countdown.
                            long duration = (landingPageData.disappear_in * 1000 - (System.currentTimeMillis() - startedTime));
                            if (duration > 0) {
                                View viewRoot = findViewById(android.R.id.content);
                                viewRoot.removeCallbacks(countDownRunnable);
                                viewRoot.postDelayed(countDownRunnable, duration);
                            }
                        }
                    }
                }));
        // Stores the first network JSON so that the next launch can show it from the cache.
        addSubscription(landingNetWork.first().observeOn(Schedulers.io()).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // cached for seven days (in milliseconds)
                CacheManager.getInstance().put("LANDING_PAGE_DATA", s, 604800000);
            }
        }));


    }

    private static class getLoginUserInfoListener extends ApiHttpListenerEx<LandingPage> {

        public getLoginUserInfoListener(LandingPage activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, LandingPage object) {
            // The stored token is copied onto the fetched user before that user replaces the saved
            // login user, so the saved user keeps its token; the push alias is set afterwards.
            User u = response.convert(User.class);
            User loginUser = object.getAppContext().getLoginUser();
            u.setAuthToken(loginUser.getAuthToken());
            object.getAppContext().setLoginUser(u);

            PushModule.setPushAlias();
        }

        @Override
        public void onFailure(HttpError error, LandingPage object) {
            // A failed refresh clears the saved login user. The toast uses the application
            // context, since this activity may have finished by then.
            object.getAppContext().setLoginUser(null);
            error.makeToast(AppContext.getInstance());
        }
    }

    private static class getLandingPageListener extends ApiHttpListenerEx<LandingPage> {

        public getLandingPageListener(LandingPage activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, LandingPage object) {
            // Pushes the raw response string into landingNetWork, feeding both the display and the
            // cache subscriptions.
            object.landingNetWork.onNext(response.getResponse());
        }

        /**
         * A failure pushes nothing, so no network ad appears and the countdown runs as posted.
         */
        @Override
        public void onFailure(HttpError error, LandingPage object) {

        }


    }
}

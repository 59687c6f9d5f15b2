/*
 * Builds a mixed feed of articles and performances below an auto-scrolling banner, with
 * pull-to-refresh and paging. doGetContent requests one page of articles and, on the first page
 * only, the banner and a city-filtered performance list. Each response is appended to the shared
 * gettingArticles and gettingPerformances lists. finishLoadData waits until both in-flight flags
 * clear, then sortDatas rebuilds the adapter's datas list by interleaving articles with groups of
 * performances. First-page responses are written to CacheManager, and loadCache replays the cached
 * banner, article and performance responses on io threads, delivering them to the main thread.
 */
package com.garrarex.android.ui.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Article;
import com.garrarex.android.entity.Banner;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.module.ArticleModule;
import com.garrarex.android.module.BannerModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.adapter.ImageCardPagerAdapter;
import com.garrarex.android.ui.adapter.PerformanceAdapter3;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.ui.widget.CustomSwipeRefreshLayout;
import com.garrarex.android.ui.widget.autoscrollviewpager.AutoScrollViewPager;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import de.greenrobot.event.EventBus;

/**
 * mPage, noMoreData and mSwipeRefreshLayout are not declared here, so they come from
 * BaseMainActivityFragment2; this class drives them from its refresh, scroll and response
 * callbacks.
 */
public class RecommendFragment2 extends BaseMainActivityFragment2 {

    /**
     * Returned by getTagString; the class name gets a "cache_" prefix.
     */
    private static final String TAG = "cache_" + RecommendFragment2.class.getName();

    /**
     * Rows shown by performanceAdapter3. sortDatas clears and refills this list in place, and
     * insertData then calls notifyDataSetChanged so the list view picks up the new rows.
     */
    private List<PerformanceAdapter3.Data> datas = new ArrayList<>();
    private PerformanceAdapter3 performanceAdapter3;
    private ListView mListView;


    private AutoScrollViewPager mBannerViewPager;
    private LinearLayout mBannerDots;
    /**
     * Index of the highlighted banner dot, kept between 0 and the dot count minus one by
     * refreshDotViews and onPageSelected.
     */
    private int mCurrentDotPos = 0;


    /**
     * Hint view that showHideTips slides in when a performance batch arrives empty.
     */
    private View tips;

    /**
     * Suffix appended to each performance poster's origin URL in sortDatas to build its final
     * image URL.
     */
    private static final String IMAGE_SIZE = "?imageView2/2/h/298";

    /**
     * Key for the raw banner response; it is written only after a non-empty banner list parses,
     * and read back in loadCache.
     */
    public static final String BANNER_CACHE = "RecommendFragmentBannerCache";

    @Override
    public String getTitle() {return AppContext.getInstance().getString(R.string.hot);}

    /**
     * Each flag is true while its request is outstanding, and finishLoadData does nothing while
     * either is set. gettingPerformance is only set on the first page, so later pages wait on the
     * article request alone.
     */
    private boolean gettingArticle = false;
    private boolean gettingPerformance = false;

    /**
     * Results accumulated across pages. They are cleared only when a page-1 response arrives or a
     * cache load runs, so page n adds to earlier pages and sortDatas rebuilds the whole feed every
     * time.
     */
    private LinkedList<Article> gettingArticles = new LinkedList<>();
    private LinkedList<Performance> gettingPerformances = new LinkedList<>();
    /**
     * Sizes of the most recent batches. insertData compares them with the page sizes 12 and 10 to
     * decide whether the end of the data has been reached.
     */
    private int lastArticleCount;
    private int lastPerformanceCount;

    @Override
    protected String getSortMode() {
        return "popularity";
    }

    /**
     * When true, the first-page performance request uses a single fixed city entry instead of the
     * activity's district list.
     */
    private boolean noPerformance = false;

    /**
     * Each flag is set by its request's onFinish and reset at the start of every doGetContent.
     * finishSwipeRefresh stops the spinner only once both are true.
     */
    private boolean finishLoadArticle = false;
    private boolean finishLoadPerform = false;

    /**
     * Matches the article page size of 10 passed to ArticleModule.getArticles and checked in
     * insertData.
     */
    @Override
    protected int getPerPageCount() {
        return 10;
    }

    @Override
    protected void doGetContent() {
        // Both finish flags are cleared so that the spinner waits for this round's callbacks
        // rather than stopping on flags left from the previous round.
        gettingArticle = true;
        finishLoadPerform = false;
        finishLoadArticle = false;
        ArticleModule.getArticles(10, mPage, new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                LinkedList<Article> articles = response.convert(new TypeToken<LinkedList<Article>>() {}.getType());
                // On page 1 the raw response is cached for loadArticlePerformanceCache, and
                // earlier articles are dropped before the fresh page is added.
                if (mPage == 1) {
                    CacheManager.getInstance().put("RecommendFragment2Article", response.getResponse(), Integer.MAX_VALUE);
                    gettingArticles.clear();
                }
                if (articles != null) {
                    lastArticleCount = articles.size();
                    gettingArticles.addAll(articles);
                }
                // Performances are fetched only with page 1, so on later pages
                // lastPerformanceCount is forced to 0 and the end check depends on articles alone.
                // For example, page 3 with 7 articles gives 0 < 12 and 7 < 10, so insertData adds
                // the loading row and sets noMoreData.
                if (mPage != 1) {
                    lastPerformanceCount = 0;
                }
                gettingArticle = false;
                finishLoadData();
            }

            @Override
            public void onFailure(HttpError error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoadArticle = true;
                // No performance request runs for later pages, so its finish flag is set here
                // instead of in its own onFinish; otherwise finishSwipeRefresh would never stop
                // the spinner.
                if (mPage != 1) {
                    finishLoadPerform = true;
                }
                finishSwipeRefresh();
            }
        });

        // The banner and the performances are refreshed only with the first page; later pages page
        // through articles alone.
        if (mPage == 1) {
            refreshBanner();
            gettingPerformance = true;

            String[] cities;
            if (!noPerformance) {
                // Splitting on commas turns the district string into a city array, so "a,b" gives
                // two cities. The cast requires the hosting activity to be a MainActivity3.
                cities = ((MainActivity3)getActivity()).mDistrict.split(",");
            } else {
                cities = new String[] {"\u5168\u56fd"};
            }

            // Page size 12 is the figure insertData compares lastPerformanceCount against; mPage
            // is always 1 inside this branch.
            PerformanceModule.getPerformanceList(cities, mPage, 12, "popularity",
                    null, null, null, new ApiHttpListener() {

                        @Override
                        public void onSuccess(ApiResponse response) {
                            LinkedList<Performance> performances = response.convert(new TypeToken<LinkedList<Performance>>() {}.getType());
                            if (mPage == 1) {
                                CacheManager.getInstance().put("RecommendFragment2Perform", response.getResponse(),
                                        Integer.MAX_VALUE);
                                gettingPerformances.clear();
                            }
                            if (performances != null) {
                                lastPerformanceCount = performances.size();
                                gettingPerformances.addAll(performances);
                                // An empty batch slides the tips view in, and showHideTips hides
                                // it again after four seconds.
                                if (lastPerformanceCount == 0) {
                                    showHideTips(View.VISIBLE);
                                }
                            }
                            gettingPerformance = false;
                            finishLoadData();
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            // Later pages must not wait on it.
                            gettingPerformance = false;
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            finishLoadPerform = true;
                            finishSwipeRefresh();
                        }
                    });
        }

    }

    private void finishLoadData() {
        // Returns early until both requests on a first page have finished (a failed performance
        // request only clears its flag), so the list is rebuilt once from both sets of results.
        if (gettingPerformance || gettingArticle) {
            return;
        }
        boolean loadCountryPerformance = false;
        // An empty first page of performances for the chosen cities switches to the nationwide
        // query and reloads from the start; noPerformance stays true until cityChanged clears it,
        // so this retry happens once per city choice (an empty nationwide page stays as it is).
        if (mPage == 1 && gettingPerformances.size() == 0 && !noPerformance) {
            noPerformance = true;
            loadCountryPerformance = true;
        }

        // The list is rebuilt from what has already arrived before doLoadFromStart runs, so the
        // articles show without waiting for the retried performance request.
        insertData();

        if (loadCountryPerformance) {
            doLoadFromStart();
        }
    }

    /**
     * Every onFinish calls this method, so whichever request finishes last triggers it. The
     * spinner then stops one second after both flags are set.
     */
    private void finishSwipeRefresh() {
        if (finishLoadArticle && finishLoadPerform)
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
    }

    /**
     * After the rebuild, a TYPE_LOADING row is appended and noMoreData is set only when both
     * latest batches are short. For example, 12 performances with 4 articles fails the 12 < 12
     * test, so paging continues.
     */
    private void insertData() {
        sortDatas();
        if (lastPerformanceCount < 12 && lastArticleCount < 10) {
            datas.add(new PerformanceAdapter3.Data(PerformanceAdapter3.TYPE_LOADING, null));
            noMoreData = true;
        }
        performanceAdapter3.notifyDataSetChanged();
    }

    /**
     * Rebuilds datas from scratch out of the full accumulated lists. Each loop pass takes at most
     * one article and one group of performances and adds them as up to two rows, in the order set
     * by articleFirst.
     */
    private void sortDatas() {
        datas.clear();
        PerformanceAdapter3.Data data = null;
        PerformanceAdapter3.Data performanceData = null;
        int articleListPos = 0;
        int performListPos = 0;
        // Starts at 6 so that the first toggle makes the first performance group hold three items.
        int maxCount = 6;


        // Only the first item of each list is compared. If either list is empty or its date fails
        // to parse, articleFirst stays true.
        Date newestArticleDate = null;
        if (gettingArticles.size() != 0) {
            Article firstArticle = gettingArticles.getFirst();
            try {
                newestArticleDate = StringUtils.dateFormater3.get().parse(firstArticle.getCreated_at());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Date newestPerDate = null;
        if (gettingPerformances.size() != 0) {
            Performance firstPer = gettingPerformances.getFirst();
            try {
                newestPerDate = StringUtils.dateFormater3.get().parse(firstPer.getRefresh_at());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean articleFirst = true;
        // Decided once per rebuild: a first performance refreshed strictly later than the first
        // article was created puts the performance group first in every pass.
        if (newestPerDate != null && newestArticleDate != null) {
            if (newestPerDate.getTime() > newestArticleDate.getTime()) {
                articleFirst = false;
            }
        }

        // Runs until both positions reach their list sizes. For example, 3 articles and 10
        // performances give article 0 with performances 0 to 2, then article 1 with performances 3
        // to 8, then article 2 with performance 9 alone, which makes six rows.
        while (gettingArticles.size() != articleListPos || gettingPerformances.size() != performListPos) {
            if (gettingArticles.size() != articleListPos && gettingArticles.size() != 0) {
                Article article = gettingArticles.get(articleListPos);
                // appIndex records each item's position in the accumulated list, not its row in
                // datas.
                article.setAppIndex(articleListPos);
                article.setShowTime(DateUtils.getFriendlyTime(article.getCreated_at()));
                data = new PerformanceAdapter3.Data(PerformanceAdapter3.TYPE_ARTICLE, article);
                articleListPos++;
            }
            if (gettingPerformances.size() > performListPos && gettingPerformances.size() != 0) {
                // alternate between groups of six and three performances
                if (maxCount == 6) {
                    maxCount = 3;
                }else {
                    maxCount = 6;
                }
                int count = gettingPerformances.size() - performListPos;
                // The group size is maxCount, or whatever remains when fewer are left. It is also
                // passed as the row type, so a row's type equals the number of performances it
                // holds.
                int layoutType = count >= maxCount ? maxCount : count;
                Performance[] performances = new Performance[layoutType];
                for (int i = 0; i < performances.length; i++) {
                    performances[i] = gettingPerformances.get(performListPos);
                    Performance performance = performances[i];
                    performance.setAppIndex(performListPos);
                    performance.setShowTime(DateUtils.getMonthAndDay(performance.getBeginAt()));
                    performance.setFinalImgUrl(StringUtils.appendString(performance.getPosters().getOrigin(), IMAGE_SIZE));
                    performListPos++;
                }
                performanceData = new PerformanceAdapter3.Data(layoutType, performances);
            }

            if (articleFirst) {
                if (data != null) {
                    datas.add(data);
                }
                if (performanceData != null) {
                    datas.add(performanceData);
                }
            }else {
                if (performanceData != null) {
                    datas.add(performanceData);
                }
                if (data != null) {
                    datas.add(data);
                }
            }

            // Both rows are reset so that a pass in which one list has run out adds only the other
            // list's row and never re-adds the previous pass's item.
            data = null;
            performanceData = null;

        }
    }

    /**
     * VISIBLE slides the view down from 40dp above and schedules a hide after 4000 ms. Any other
     * value slides it up 40dp and sets GONE when the animation ends. Both animations last 350 ms.
     */
    private void showHideTips(int visiable) {
        Animation show;
        if (visiable == View.VISIBLE) {
            show = new TranslateAnimation(0, 0, -AndroidUtils.dpToPx(getAppContext(), 40), 0);
            tips.setVisibility(visiable);
            tips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHideTips(View.INVISIBLE);
                }
            }, 4000);
        } else {
            show = new TranslateAnimation(0, 0, 0, -AndroidUtils.dpToPx(getAppContext(), 40));
            show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tips.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        tips.setAnimation(show);
        show.setDuration(350);
        show.start();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_recommand2;
    }

    @Override
    protected void initView() {

        View rootView = getView();

        initSwipeRefresh(rootView);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and clears noMoreData, so paging works again
                // after the end was reached.
                mPage = 1;
                noMoreData = false;
                doGetContent();
            }
        });


        mListView = (ListView)rootView.findViewById(R.id.listview);

        // Must run after mListView is found, because the banner is added as a header view. It also
        // runs before setAdapter, which older Android versions require for ListView headers.
        initBanner(rootView);


        performanceAdapter3 = new PerformanceAdapter3(getActivity(), datas);
        mListView.setAdapter(performanceAdapter3);

        tips = rootView.findViewById(R.id.no_perform_tips);

    }

    @Override
    protected void initListener() {
        performanceAdapter3.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // The next page loads only when no refresh is showing and the end has not been
                // reached. Turning the spinner on first also blocks repeat triggers until
                // finishSwipeRefresh turns it off.
                if (!mSwipeRefreshLayout.isRefreshing() && !noMoreData) {
                    mPage++;
                    mSwipeRefreshLayout.setRefreshing(true);
                    doGetContent();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onDetach() {
        // Auto-scroll is stopped on pause and detach and restarted with 4000 on every resume, so
        // the banner scrolls only while the fragment is resumed.
        mBannerViewPager.stopAutoScroll();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBannerViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBannerViewPager.startAutoScroll(4000);
    }

    @Override
    protected void loadCache() {
        Observable<List<Banner>> bannerCacheObservable = Observable.create(
                new Observable.OnSubscribe<List<Banner>>() {

                    @Override
                    public void call(Subscriber<? super List<Banner>> subscriber) {
                        String bannerCache = CacheManager.getInstance().getString(BANNER_CACHE);

                        if (StringUtils.isNotEmpty(bannerCache)) {
                            List<Banner> banners = GsonUtils.fromJson(bannerCache, new TypeToken<List<Banner>>() {
                            }.getType());
                            subscriber.onNext(banners);
                        }
                        subscriber.onCompleted();
                    }
                }
        );

        bannerCacheObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Banner>>() {
                    @Override
                    public void onNext(List<Banner> features) {
                        handlerBanner(features);
                    }
                });


        loadArticlePerformanceCache();
        //请求banner
        refreshBanner();

    }

    /**
     * Each cache source refills one shared list on an io thread and emits one null. combineLatest
     * emits after both have emitted, so insertData runs on the main thread once both lists are
     * filled. A list whose cache yields no parsed data stays empty.
     */
    private void loadArticlePerformanceCache() {
        Observable<Object> articleCacheObservable = Observable.create(
                new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String articleCache = CacheManager.getInstance().getString("RecommendFragment2Article");
                        LinkedList<Article> articles = GsonUtils.fromJson(articleCache, new TypeToken<LinkedList<Article>>() {}.getType());
                        gettingArticles.clear();
                        if (articles != null) {
                            // Cached batch sizes also feed insertData's end check, so a short
                            // cached page shows the loading row and sets noMoreData.
                            lastArticleCount = articles.size();
                            gettingArticles.addAll(articles);
                        }

                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
        );

        Observable<Object> performanceCacheObservable = Observable.create(
                new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String performanceCache = CacheManager.getInstance().getString("RecommendFragment2Perform");
                        LinkedList<Performance> performances = GsonUtils.fromJson(performanceCache, new TypeToken<LinkedList<Performance>>() {}.getType());
                        gettingPerformances.clear();
                        if (performances != null) {
                            lastPerformanceCount = performances.size();
                            gettingPerformances.addAll(performances);
                        }

                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
        );

        Observable<Object> combineLatest = Observable.combineLatest(articleCacheObservable, performanceCacheObservable, new Func2<Object, Object, Object>() {
            @Override
            public Object call(Object o, Object o2) {
                return null;
            }
        });

        combineLatest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onNext(Object features) {
                        insertData();
                    }
                });
    }

    /**
     * Inflates the banner layout, wires the dot highlighting to page changes, and adds the banner
     * as the list's first header.
     */
    private void initBanner(View rootView) {
        View banner = LayoutInflater.from(rootView.getContext()).inflate(R.layout.activity_main_banner, null);
        mBannerViewPager = (AutoScrollViewPager) banner.findViewById(R.id.vp_banner);
        mBannerDots = (LinearLayout) banner.findViewById(R.id.linlay_banner_dots);

        mListView.addHeaderView(banner);

        mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The old dot is cleared and position modulo the dot count is highlighted. For
                    // example, 4 banners on page 322 highlight dot 2. With no dots, the modulo by
                    // zero throws, and the catch absorbs that.
                    mBannerDots.getChildAt(mCurrentDotPos)
                            .setBackgroundResource(R.drawable.banner_dot_unselected);
                    mCurrentDotPos = position % mBannerDots.getChildCount();
                    mBannerDots.getChildAt(mCurrentDotPos)
                            .setBackgroundResource(R.drawable.banner_dot_selected);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mBannerViewPager.setStopScrollWhenTouch(true);

        ((CustomSwipeRefreshLayout)mSwipeRefreshLayout).setScrollChild(mBannerViewPager);
    }

    /**
     * The static getBannerListener is handed this fragment, and ApiHttpListenerEx passes it back
     * as parent in the callbacks.
     */
    public void refreshBanner() {
        BannerModule.getBanners(new getBannerListener(this));
    }

    /**
     * The pager starts at item size times 80, which maps to dot 0. For example, 5 banners start at
     * item 400, and 400 % 5 is 0.
     */
    private void handlerBanner(List<Banner> bannerList) {
        mBannerViewPager.setAdapter(new ImageCardPagerAdapter(getActivity(), bannerList));
        int index = bannerList.size() * 80;
        int size = bannerList.size();
        mBannerViewPager.setCurrentItem(index, false);
        refreshDotViews(index % size, size);
    }

    /**
     * Draws one 5dp dot per banner, with 4dp margins on each side, and all dots share one
     * LayoutParams. A single banner makes the dots INVISIBLE, which keeps their space.
     */
    private void refreshDotViews(int pos, int size) {
        mCurrentDotPos = pos;
        mBannerDots.removeAllViews();
        Context context = getActivity();
        int dp5 = AndroidUtils.dpToPx(context, 5);
        int dp4 = AndroidUtils.dpToPx(context, 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp5, dp5);
        layoutParams.setMargins(dp4, 0, dp4, 0);
        for (int i = 0; i < size; i++) {
            View iv = new View(context);
            iv.setLayoutParams(layoutParams);
            if (i == pos) {
                iv.setBackgroundResource(R.drawable.banner_dot_selected);
            } else {
                iv.setBackgroundResource(R.drawable.banner_dot_unselected);
            }
            mBannerDots.addView(iv);
        }
        if (size == 1) {
            mBannerDots.setVisibility(View.INVISIBLE);
        } else {
            mBannerDots.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being a static nested class, it holds no implicit reference to the fragment and reaches it
     * only through parent.
     */
    private static class getBannerListener extends ApiHttpListenerEx<RecommendFragment2> {
        public getBannerListener(RecommendFragment2 activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, RecommendFragment2 parent) {
            List<Banner> banner = response.convert(new TypeToken<List<Banner>>() {}.getType());
            // Banners are applied and cached only for a non-empty list, so an empty response
            // leaves both the pager and the cache as they were.
            if (CollectionUtils.isNotEmpty(banner)) {
                parent.handlerBanner(banner);
                CacheManager.getInstance().put(BANNER_CACHE, response.getResponse(), Integer.MAX_VALUE);
            }
        }

        @Override
        public void onFailure(HttpError error, RecommendFragment2 parent) {
        }
    }

    @Override
    public void cityChanged() {
        noPerformance = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view makes a new adapter, so this one stops counting likes with its view.
        EventBus.getDefault().unregister(performanceAdapter3);
    }

    @Override
    protected String getTagString() {
        return TAG;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return performanceAdapter3;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }
}

/*
 * Base for the pull-to-refresh performance list tabs. A subclass chooses the sort order, the cache
 * key and whether a swipeable banner sits above the list. The first time the tab becomes visible,
 * cached banner and list JSON are shown, and then a pull-from-start refresh begins. If the views
 * are not built yet, a sticky EventBus event holds that request until initData registers for it.
 * Banner and performance requests pass this fragment to callback objects, and the banner pager
 * auto-scrolls only between onResume and onPause or onDetach.
 */
package com.garrarex.android.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.api.TaskRunner;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.event.EventMainActivityFragment;
import com.garrarex.android.ui.activity.MainActivity2;
import com.garrarex.android.ui.adapter.ImagePagerAdapter;
import com.garrarex.android.ui.adapter.PerformanceAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.autoscrollviewpager.AutoScrollViewPager;
import com.garrarex.android.util.JsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMainActivityFragment extends BasePagerFragment {

    /**
     * These are static, so every instance shares them; initTitles fills them once and later
     * fragments reuse the strings from the first attach.
     */
    static String tabTitle1 = "";
    static String tabTitle2 = "";
    static String tabTitle3 = "";
    static String tabTitle4 = "";

    static String TAG = BaseMainActivityFragment.class.getName();

    /**
     * Backs the adapter created in initViews; loadCache appends cached entries here without
     * clearing, after any items already present.
     */
    List<Performance> items = new ArrayList<Performance>();

    PullToRefreshListView listView;

    /**
     * Banner
     */
    private AutoScrollViewPager bannerPager;
    LinearLayout indicatorLayout;
    private ImagePagerAdapter bannerAdapter;

    /**
     * Set by loadCache, so setUserVisibleHint loads the cache and starts a refresh only once views
     * exist and nothing has been loaded.
     */
    private boolean loaded = false;
    /**
     * Holds the last value from setUserVisibleHint; initData registers for the sticky load event
     * only while it is true.
     */
    private boolean visible = false;

    PerformanceAdapter adapter;

    /**
     * Index of the highlighted banner dot, which bindBanner derives from the starting pager item.
     */
    int currentIndicator = 0;

    Handler handler = new Handler();

    /**
     * 加载数据时用的就是page
     */
    int page = 1;


    public final void loadBanners() {
        TaskRunner.requestBanners(new BannerLoadCallback(this));
    }

    /**
     * 请求演出列表
     */
    void loadPerformances() {
        adapter.setLabel(getString(2131099806));
        // The host must be MainActivity2. Its selectedIds string is split on commas, so "3,7" is
        // sent as two ids, together with page and the subclass's sort type.
        ApiClient.getPerformances(((MainActivity2) getActivity()).selectedIds.split(","), page, getSortType(),
                null, new PerformanceRequestCallback(this));
    }


    private void loadCache() {
        loaded = true;
        /**
         * 显示banner缓存
         */
        Type type = new BannerTypeToken().getType();
        // Without a banner, bannerPager is null, so bindBanner must not run.
        if (hasBanner()) {
            String cacheBanner = CacheManager.getInstance().get("cache_banner_list");
            if (StringUtils.isNotEmpty(cacheBanner)) {
                // The token supplies the List<Feature> element type, which a plain class literal
                // cannot carry.
                List<Feature> featureList = (List<Feature>) JsonUtils.fromJson(cacheBanner, type);
                bindBanner(featureList);
            }
        }

        /**
         * 显示列表缓存
         */
        String cacheList = CacheManager.getInstance().get(getCacheKey());
        if (StringUtils.isNotEmpty(cacheList)) {

            // Cached performances are appended after any existing items, and the adapter is then
            // told the data changed.
            List<Performance> performances = (List<Performance>) JsonUtils.fromJson(cacheList, new
                    PerformanceListTypeToken().getType());

            items.addAll(performances);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sent as the sort parameter of the performance request, for example "popularity".
     */
    public abstract String getSortType();

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }


    @Override
    protected final void initViews() {
        View rootView = getView();

        // setUserVisibleHint checks this field for null to tell whether the views exist yet.
        listView = (PullToRefreshListView) rootView.findViewById(R.id
                .listview);
        //物料adapter
        adapter = new PerformanceAdapter(getActivity(), items);

        listView.setAdapter(adapter);

        /**
         * 加入banner
         */
        if (hasBanner()) {
            // The header is inflated without a parent and added as the list's header row.
            View headerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout
                    .listview_header_banner_layout, null);

            // bannerPager and indicatorLayout exist only when hasBanner returned true here.
            // hasBanner must therefore give the same answer on every later call, because
            // loadCache, onPause, onResume and onDetach reach bannerPager whenever it returns
            // true.
            bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.banner_view_pager);
            indicatorLayout = (LinearLayout) headerView.findViewById(R.id.ll_indicator);

            listView.getRefreshableView().addHeaderView(headerView);

            bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));

            // 停留的时候是手指控制还是自动控制
            bannerPager.setStopScrollWhenTouch(true);
        }
    }


    /**
     * 这个必须在子类指定
     */
    public abstract boolean hasBanner();

    /**
     * Key of the cached performance list JSON that loadCache reads.
     */
    protected abstract String getCacheKey();


    /**
     * 初始化tab title
     */
    public final void initTitles() {
        // tabTitle3 acts as the marker for all four titles; once it is filled, later attaches skip
        // the lookups.
        if (tabTitle3.equals("")) {
            tabTitle1 = getString(R.string.title_tab_popular);
            tabTitle2 = getString(R.string.title_tab_newest);
            tabTitle3 = getString(R.string.title_tab_nearby);
            tabTitle4 = getString(R.string.title_tab_follow);
        }
    }


    @Override
    protected final void bindListeners() {

        listView.setOnPullEventListener(new PullEventListener(this));

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new RefreshListener(this));

        listView.setOnItemClickListener(new ItemClickListener(this));

    }


    @Override
    protected final void initData() {
        // An invisible tab never receives the sticky load event. It loads later through
        // setUserVisibleHint, once its views exist.
        if (visible) {
            EventBus.getDefault().registerSticky(this);
        }
    }


    /**
     * 绑定banner数据
     *
     * @param feature
     */
    final void bindBanner(final List<Feature> feature) {
        // An empty list leaves the banner as it is.
        if (feature.isEmpty()) {
            return;
        }
        // Each bind builds a new adapter, replacing the pages shown before.
        bannerAdapter = new ImagePagerAdapter(getActivity(), feature);

        bannerPager.setAdapter(bannerAdapter);
        // The start item is a multiple of the list size, so the first indicator is always
        // selected. For example, 3 features start at item 240, and 240 % 3 = 0.
        final int currentItem = feature.size() * 80;
        int size = feature.size();


        bannerPager.setCurrentItem(currentItem, false);
        currentIndicator = currentItem % size;

        // Old dots are removed first, so rebinding with 5 features after 3 leaves 5 dots, not 8.
        indicatorLayout.removeAllViews();
        // One params object is shared by every dot: 8px left and right, 15 top, 20 bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 15, 8, 20);

        for (int index = 0; index < size; index++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.daogou_color_24);
            imageView.setClickable(false);
            // Every dot starts with the colour image, and only the one at currentIndicator is
            // switched to white.
            if (index == currentIndicator) {
                imageView.setImageResource(R.drawable.daogou_white_24);
            }
            indicatorLayout.addView(imageView);
        }

        // A single page needs no dots; INVISIBLE still keeps their space in the header.
        if (size == 1) {
            indicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }


    public final PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initTitles();
    }

    @Override
    public void onDetach() {
        // Guarded because bannerPager is null in tabs without a banner.
        if (hasBanner()) {
            bannerPager.stopAutoScroll();
        }
        super.onDetach();
    }

    @SuppressWarnings("unused")
    public void onEvent(final EventMainActivityFragment event) {
        switch (event.getEventType()) {
            case EventMainActivityFragment.EVENT_LOAD_DATA:
                // Unregistered before loading, so this fragment handles the sticky event once,
                // even though the event stays posted.
                EventBus.getDefault().unregister(this);
                loadCache();
                // The pull refresh starts 400 ms after the cache is shown and is posted on the
                // list's own message queue.
                listView.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             listView.doPullFromStart();
                                         }
                                     }
                        , 400);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasBanner()) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasBanner()) {
            bannerPager.startAutoScroll();
        }
    }

    /**
     * 可见时加载缓存并刷新
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // The views are not built yet, so the sticky event waits in EventBus until initData
        // registers. That happens only if visible is still true at that point.
        if (isVisibleToUser && listView == null) {
            EventBus.getDefault().postSticky(new EventMainActivityFragment(EventMainActivityFragment.EVENT_LOAD_DATA));
        } else if (isVisibleToUser && listView != null && !loaded) {
            // The views exist but nothing is loaded yet, so the cache is loaded and a refresh
            // starts at once, with no event round trip.
            loadCache();
            listView.doPullFromStart();
        }
    }
}

/*
 * Base for main-screen list fragments: holds the page counter, the list the adapter shows and the
 * swipe-refresh view, and decides when the first load runs. When the fragment becomes visible with
 * its views built, it restores the cache and loads page 1 at once; otherwise it posts a sticky
 * event that initData receives by registering once visible, and the load starts 400 ms later.
 * Subclasses supply the request, adapter, list view and cache tag.
 */
package com.garrarex.android.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.R;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.event.EventMainActivityFragment;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public abstract class BaseMainActivityFragment2 extends BasePagerFragment {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based; page 1 makes subclasses replace the list instead of appending.
     */
    protected int mPage = 1;
    protected List<Performance> performanceAll = new ArrayList<Performance>();

    /**
     * Makes the first-visible load run only once for each instance.
     */
    private boolean hasLoad = false;
    private boolean mIsVisibleToUser = false;
    protected boolean noMoreData = false;

    protected abstract String getTagString();

    protected abstract String getSortMode();

    protected abstract int getPerPageCount();

    protected abstract BaseAdapter getAdapter();

    public abstract void cityChanged();

    protected abstract ListView getListView();

    protected abstract void doGetContent();

    protected void initSwipeRefresh(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);
    }

    protected abstract void loadCache();

    @Override
    protected void initData() {
        if (mIsVisibleToUser)
            EventBus.getDefault().registerSticky(this);
    }

    protected void loadPerformanceCache() {
        // The map runs on the main thread, reading the cached first page into the shown list.
        Observable.just(true).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                String performanceCache = CacheManager.getInstance().getString(getTagString());
                Boolean hasCache = false;
                if (StringUtils.isNotEmpty(performanceCache)) {
                    List<Performance> performanceList = GsonUtils.fromJson(performanceCache, new TypeToken<List<Performance>>() {
                    }.getType());
                    // Runs on the main thread, where the list the adapter shows is read, and ahead
                    // of the first page's answer; the adapter is told afterwards.
                    performanceAll.addAll(performanceList);
                    hasCache = true;
                }
                return hasCache;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean notify) {
                // The adapter is refreshed only when cached rows were added.
                if (notify)
                    getAdapter().notifyDataSetChanged();
            }
        });
    }

    public void doLoadFromStart() {
        // Does nothing before initSwipeRefresh has found the view.
        if (mSwipeRefreshLayout != null) {
            mPage = 1;
            noMoreData = false;
            // The spinner goes on before the request, so bottom-scroll loads are held back until
            // it is turned off.
            mSwipeRefreshLayout.setRefreshing(true);
            doGetContent();
            ListView listView = getListView();
            if (listView != null) {
                listView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Views not built yet: a sticky event is posted, to be picked up when initData registers
        // the fragment.
        if (isVisibleToUser && mSwipeRefreshLayout == null) {
            EventBus.getDefault().postSticky(new EventMainActivityFragment(EventMainActivityFragment.EVENT_LOAD_DATA));
        } else if (isVisibleToUser && mSwipeRefreshLayout != null && !hasLoad) {
            hasLoad = true;
            loadCache();
            doLoadFromStart();
        }
    }

    public void onEvent(EventMainActivityFragment ev) {
        switch (ev.getEventType()) {
            case EventMainActivityFragment.EVENT_LOAD_DATA:
                // Unregistered at once, so the load runs a single time.
                EventBus.getDefault().unregister(this);
                hasLoad = true;
                loadCache();
                // The request waits 400 ms, after the cache restore has been queued.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadFromStart();
                    }
                }, 400);
                break;
            default:
                break;
        }
    }

}

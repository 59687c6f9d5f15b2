/*
 * Searches performances by keyword and shows them in a paged list with load-more. onSearch stores
 * the keyword, resets to page 1 and stamps the request time, and onLoadMore advances the page.
 * search makes the request only for a non-empty keyword and passes a PerformanceSearchCallback.
 * onSearchResult drops results older than lastRequestTime, and it replaces the list on page 1 or
 * appends on later pages. The list stays hidden until a result holds rows.
 */
package com.garrarex.android.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.ui.activity.search.KeywordSearchListener;
import com.garrarex.android.ui.adapter.PerformanceAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PerformanceSearchFragment extends BasePagerFragment implements KeywordSearchListener, OnLoadMoreListener {

    static final String TAG = PerformanceSearchFragment.class.getName();

    PerformanceAdapter adapter;
    LoadMoreListView listView;
    TextView emptyText;
    View loadingView;
    List<Performance> performances = new ArrayList<Performance>();
    private String keyword;
    private String searchHint = AppContext.getInstance().getString(R.string.performance_hint);
    /**
     * Only the performance type is requested.
     */
    private String searchTypes = "types[]=performance";
    private int pageSize = 20;
    int page = 1;
    /**
     * The newest request time in milliseconds, stored as a double. A result with an earlier time
     * is ignored.
     */
    double lastRequestTime = 0;
    boolean firstSearch = true;

    @Override
    protected final int getLayoutId() {
        // Reuses the musician search layout and its view ids.
        return R.layout.layout_search_musicians;
    }

    @Override
    public final AppContext getAppContext() {
        return super.getAppContext();
    }

    @Override
    protected final void initViews() {
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_musicians_list);
        // The list starts hidden and becomes visible only when a result contains rows.
        listView.setVisibility(View.GONE);
        adapter = new PerformanceAdapter(getActivity(), performances);
        listView.setAdapter(adapter);
        emptyText = (TextView) getView().findViewById(R.id.textview_empty_hint);
        loadingView = getView().findViewById(R.id.progress_loading);
    }

    @Override
    protected final void initListeners() {
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new PerformanceItemClickListener(this));

    }

    private void search(long requestTime) {
        // Remember the newest request time
        if (lastRequestTime < requestTime) {
            lastRequestTime = requestTime;
        }
        // if keyword is empty, don't request
        if(!StringUtils.isEmpty(keyword)) {
            com.tencent.b.a.h.e.a(pageSize, page, keyword, searchTypes, new PerformanceSearchCallback(this));
        }
    }

    // Drops results of requests older than the latest search
    static void onSearchResult(PerformanceSearchFragment fragment, ApiResponse response, long requestTime) {
        // Equal times pass. Example: with lastRequestTime 2000, a result for 1500 is skipped, and
        // one for 2000 is shown.
        if (!(fragment.lastRequestTime > requestTime)) {
            // Logs the raw response body before it is converted to a list.
            Log.i(TAG, response.getResponse());
            List list = (List) response.convert(new PerformanceListType().getType());
            // Page 1 replaces the current rows, and any later page appends to them.
            if (fragment.page == 1) {
                fragment.performances.clear();
            }
            fragment.performances.addAll(list);
            fragment.adapter.notifyDataSetChanged();
            // Ends the load-more state even when the page added nothing.
            fragment.listView.onLoadMoreComplete();
            if (fragment.performances.isEmpty()) {
                fragment.emptyText.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyText.setVisibility(View.GONE);
                fragment.firstSearch = true;
                fragment.listView.setVisibility(View.VISIBLE);
            }
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadMore() {
        // Advances the page before requesting, so page 2 follows the first 20 rows.
        page++;
        search(System.currentTimeMillis());
    }

    @Override
    public final void onSearch(String keyword) {
        // Stamping the time here makes a pending result for the previous keyword stale.
        lastRequestTime = System.currentTimeMillis();
        this.keyword = keyword;
        // A new keyword starts again from the first page.
        page = 1;
        if(!firstSearch) {
            // If this runs before initViews, the views are still null. The keyword and page are
            // kept, but no request is sent and no loading state is shown.
            if (emptyText == null) {
                return;
            }

            emptyText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            firstSearch = false;
        }
        search(System.currentTimeMillis());

        Log.i(TAG, "keyWord:" + keyword);
    }

    @Override
    protected final void initData() {
    }

    @Override
    public final String getTitle() {
        return searchHint;
    }
}
